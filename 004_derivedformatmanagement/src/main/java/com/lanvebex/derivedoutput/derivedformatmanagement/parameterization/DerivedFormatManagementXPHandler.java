/*
 * Keeps derived-format rules in two stores and copies them in both directions: the parameter store
 * inherited from XPHandlerBase, and a database page object named DerivedOutputGenerationRules.
 * deploy runs the base deployment and, when that returns 0, rewrites the page from the deployed
 * parameters with one rule's toString per line. initializeDORules goes the other way. If the page
 * is missing, it seeds it from DerivedOutputGenerationRules_Global, then splits the page into
 * lines and each line on '|', parses the parts into rule arguments, stores them and deploys them.
 * Every parameter handled is cast to DerivedFormatRuleArguments.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement.parameterization;

import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatRuleArguments;
import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.MqlUtil;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.vplm.ParameterizationInfrastructure.IXPParameter;
import com.matrixone.vplm.ParameterizationInfrastructure.XPHandlerBase;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parameterization Handler class for Derived Format Management Rules
 */
public class DerivedFormatManagementXPHandler extends XPHandlerBase {

    private static final Logger _log = LoggerFactory.getLogger(DerivedFormatManagementXPHandler.class);

    public DerivedFormatManagementXPHandler() {
        super();
    }

    public DerivedFormatManagementXPHandler(Context context) {
        super(context);
    }

    /**
     * The page is rewritten only when the base deploy returns 0, so a failed deploy leaves the
     * page untouched. After a successful deploy, the result is the page write's code.
     */
    public int deploy() {
        int ret = super.deploy(this);
        if (ret == 0) {
            _log.debug(" Deploy success, projecting into page file - DerivedOutputGenerationRules");
            IXPParameter [] xpparams = getDeployedParameters();
            ret = projectToPageFile(getContext(), xpparams);
        }
        return ret;
    }
    
    /**
     * getData, read, reset and store hand this handler to the base methods of the same name; the
     * other overrides pass their arguments straight through.
     */
    public int getData() {
        return super.getData(this);
    }

    public IXPParameter[] read() {
        return super.read(this);
    }

    public int reset() {
        return super.reset(this);
    }

    public int store(IXPParameter[] inparam) {
        return super.store(this, inparam);
    }

    public IXPParameter[] getParameters(){
        return super.getParameters();
    }

    public int setToBeDeleted(IXPParameter[] inparam){
        return super.setToBeDeleted(inparam);
    }

    public int setToBeDeleted(IXPParameter inparam){
        return super.setToBeDeleted(inparam);
    }

    /**
     * Returns 0 after writing the page and 1 when a FoundationException is caught; the page is
     * created first if it does not exist.
     */
    public int projectToPageFile(Context context, IXPParameter [] ipParam) {
        try {
            // The list command's output is compared with the page name, and any other output,
            // including an empty one, is taken to mean the page is absent.
            if(!"DerivedOutputGenerationRules".equals(MqlUtil.mqlCommand(context, "list page $1", new String[] { "DerivedOutputGenerationRules" }))) {
                _log.debug(" Page Object does not exits, creating page..");
                MqlUtil.mqlCommand(context, "add page $1", new String[] { "DerivedOutputGenerationRules" });
            }
            StringBuffer content = new StringBuffer();
            for (IXPParameter xpParameter : ipParam) {
                // A parameter of any other type throws ClassCastException here, which this method
                // does not catch.
                DerivedFormatRuleArguments dfmRule = (DerivedFormatRuleArguments) xpParameter;
                content.append(dfmRule.toString());
                content.append("\n");
            }
            // trim drops the final newline along with any leading or trailing whitespace of the
            // whole text; an empty array sets empty content.
            MqlUtil.mqlCommand(context, "mod page $1 content $2", new String[] { "DerivedOutputGenerationRules", content.toString().trim() });
        } catch (FoundationException fe) {
            _log.error(" Error while saving DFM rules in page object", fe);
            return 1;
        }
        return 0;
    }

    /**
     * Loads rules from the page into the parameter store and deploys them. ret starts at 1, so a
     * missing page, empty content or no lines all return 1 without storing anything.
     */
    public int initializeDORules(Context context) {
        _log.debug(" initializeDORules - start");
        int ret = 1;
        IXPParameter[] ipParam = null;
        try {
            if(!"DerivedOutputGenerationRules".equals(MqlUtil.mqlCommand(context, "list page $1", new String[] { "DerivedOutputGenerationRules" }))) {
                _log.warn(" Page Object does not exits, cheking global page object : ");
                // Fallback: when only the global page exists, its content is copied into a new
                // DerivedOutputGenerationRules page, and later calls then find the local page.
                if (!"DerivedOutputGenerationRules_Global".equals(MqlUtil.mqlCommand(context, "list page $1", new String[] { "DerivedOutputGenerationRules_Global" }))) {
                    _log.warn(" Global Page Object does not exits "); 
                    return ret;               	
                }
                String globalPageContent = MqlUtil.mqlCommand(context, "print page $1 select content dump;" , new String[] { "DerivedOutputGenerationRules_Global" });
                MqlUtil.mqlCommand(context, "add page $1 content $2;", new String[] { "DerivedOutputGenerationRules", globalPageContent });
            }
            String pageContent = MqlUtil.mqlCommand(context, "print page $1 select content dump;" , new String[] { "DerivedOutputGenerationRules" });
            if (UIUtil.isNotNullAndNotEmpty(pageContent)) {
                StringList pageLines = FrameworkUtil.split(pageContent, "\n");
                if (!pageLines.isEmpty() && pageLines.size() > 0) {
                    int pos = 0;
                    String sSplit = "|";
                    // The array is sized by the line count, but pos moves on only for lines that
                    // setArguments accepts with 0; for example, three lines with one rejected fill
                    // slots 0 and 1.
                    ipParam = new DerivedFormatRuleArguments[pageLines.size()];
                    for (String line : pageLines) {
                        if (UIUtil.isNotNullAndNotEmpty(line)) {
                            String[] attr = FrameworkUtil.split(line, sSplit).toStringArray();
                            DerivedFormatRuleArguments dfmRule = new DerivedFormatRuleArguments();
                            int parseret = dfmRule.setArguments(attr);
                            _log.trace("DFRule {}  : {} ",pos, dfmRule);
                            if (parseret == 0) {
                                ipParam[pos++] = dfmRule; 
                            }
                        }                        
                    }
                    // The base deploy is called directly rather than this class's deploy, so the
                    // page that was just read is not written back.
                    ret = store(ipParam);
                    if (0 == ret) {
                        ret = super.deploy(this);
                    }
                } else {
                    _log.info(" initializeDORules() - no rules found in PageObject");
                }
            }

        } catch (FoundationException fe) {
            _log.error(" Error while initializing DFM rules from page object", fe);
            return 1;
        }
        _log.debug(" initializeDORules - end");
        return ret;

    }
}
