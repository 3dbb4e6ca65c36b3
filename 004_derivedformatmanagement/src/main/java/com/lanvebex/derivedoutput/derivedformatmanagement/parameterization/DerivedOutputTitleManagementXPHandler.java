/*
 * Keeps derived-output title rules in the parameter store inherited from XPHandlerBase and mirrors
 * them in a database page object named DerivedOutputTitleRules. deploy runs the base deployment
 * and, on 0, rewrites the page with one rule's toString per line. initializeDOTitleRules reads
 * that page back: it splits the content into lines and each line on '|', parses the parts into
 * DerivedOutputTitleRuleArguments, then stores and deploys the accepted rules. Unlike the
 * derived-format handler, there is no global page to fall back on.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement.parameterization;

import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedOutputTitleRuleArguments;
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
 * Parameterization Handler class for Derived Output Title Rules
 */
public class DerivedOutputTitleManagementXPHandler extends XPHandlerBase {

    private static final Logger _log = LoggerFactory.getLogger(DerivedOutputTitleManagementXPHandler.class);

    public DerivedOutputTitleManagementXPHandler() {
        super();
    }

    public DerivedOutputTitleManagementXPHandler(Context context) {
        super(context);
    }

    /**
     * The page is projected only after the base deploy returns 0; otherwise the base result is
     * returned and the page keeps its old content.
     */
    public int deploy() {
        int ret = super.deploy(this);
        if (ret == 0) {
            _log.debug(" Deploy success, projecting into page file - DerivedOutputTitleRules");
            IXPParameter [] xpparams = getDeployedParameters();
            ret = projectToPageFile(getContext(), xpparams);
        }
        return ret;
    }
    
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
     * Returns 0 after the page write and 1 on a caught FoundationException; a page whose name the
     * list command does not echo back is created first.
     */
    public int projectToPageFile(Context context, IXPParameter [] ipParam) {
        try {
            if(!"DerivedOutputTitleRules".equals(MqlUtil.mqlCommand(context, "list page $1", new String[] { "DerivedOutputTitleRules" }))) {
                _log.debug(" Page Object does not exits, creating page..");
                MqlUtil.mqlCommand(context, "add page $1", new String[] { "DerivedOutputTitleRules" });
            }
            StringBuffer content = new StringBuffer();
            for (IXPParameter xpParameter : ipParam) {
                // Any parameter that is not a DerivedOutputTitleRuleArguments throws
                // ClassCastException, which is not caught here.
                DerivedOutputTitleRuleArguments doTitleRule = (DerivedOutputTitleRuleArguments) xpParameter;
                content.append(doTitleRule.toString());
                content.append("\n");
            }
            // Only the final newline is dropped, so a space separator at the end of the last line
            // stays; an empty array writes empty content.
            MqlUtil.mqlCommand(context, "mod page $1 content $2", new String[] { "DerivedOutputTitleRules", content.substring(0, Math.max(0, content.length() - 1)) });
        } catch (FoundationException fe) {
            _log.error(" Error while saving DOT rules in page object", fe);
            return 1;
        }
        return 0;
    }

    /**
     * Rebuilds the parameter store from the page and deploys it. ret starts at 1, so a missing
     * page, empty content or no lines all return 1.
     */
    public int initializeDOTitleRules(Context context) {
        _log.debug(" initializeDOTitleRules - start");
        int ret = 1;
        IXPParameter[] ipParam = null;
        try {
            // With no page there is nothing to load, and the method returns 1 at once.
            if(!"DerivedOutputTitleRules".equals(MqlUtil.mqlCommand(context, "list page $1", new String[] { "DerivedOutputTitleRules" }))) {
                _log.warn(" Page Object does not exits");
                return ret;
            }
            String pageContent = MqlUtil.mqlCommand(context, "print page $1 select content dump;" , new String[] { "DerivedOutputTitleRules" });
            if (UIUtil.isNotNullAndNotEmpty(pageContent)) {
                StringList pageLines = FrameworkUtil.split(pageContent, "\n");
                if (!pageLines.isEmpty() && pageLines.size() > 0) {
                    int pos = 0;
                    String sSplit = "|";
                    // pos advances only for lines whose setArguments returns 0; for example, four
                    // lines with two rejected fill slots 0 and 1 of a four-slot array.
                    ipParam = new DerivedOutputTitleRuleArguments[pageLines.size()];
                    for (String line : pageLines) {
                        if (UIUtil.isNotNullAndNotEmpty(line)) {
                            String[] attr = FrameworkUtil.split(line, sSplit).toStringArray();
                            DerivedOutputTitleRuleArguments doTitleRule = new DerivedOutputTitleRuleArguments();
                            int parseret = doTitleRule.setArguments(attr);
                            _log.trace("DOTRule {}  : {} ",pos, doTitleRule);
                            if (parseret == 0) {
                                ipParam[pos++] = doTitleRule; 
                            }
		        	    }	                    
                    }
                    // The base deploy is used instead of this class's deploy, so loading from the
                    // page does not write the same content back to it.
                    ret = store(ipParam);
                    if (0 == ret) {
                        ret = super.deploy(this);
                    }
                } else {
                    _log.info(" initializeDOTitleRules() - no rules found in PageObject");
                }
            }

        } catch (FoundationException fe) {
            _log.error(" Error while initializing DOT rules from page object", fe);
            return 1;
        }
        _log.debug(" initializeDOTitleRules - end");
        return ret;

    }
}
