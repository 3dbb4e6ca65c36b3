package com.lanvebex.derivedoutput.docommonservices;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import matrix.db.Context;
import matrix.db.StubDatabase;
import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

class ENODOSecurityContextFilterTest {

    private static Context as(String securityContext) {
        return new Context("user", Locale.ENGLISH, null, securityContext);
    }

    @Test
    void roleMustBeAmongTheCommandUsers() throws Exception {
        // Reset inside the test, since this class has no @BeforeEach.
        StubDatabase.reset();
        ENODOSecurityContextFilter filter = new ENODOSecurityContextFilter();

        assertTrue(filter.filterSC(as("VPLMProjectLeader.Company Name.Default"), "vplm::EXPORT"));
        // not a user of the command, and the licence of the exchange add-on is refused
        assertFalse(filter.filterSC(as("VPLMViewer.Company Name.Default"), "vplm::EXPORT"));
        // a security context not of the form Role.Organization.Project has no role
        assertFalse(filter.filterSC(as("VPLMAdmin"), "vplm::EXPORT"));
        // nor against a command with no user access
        assertFalse(filter.filterSC(as("VPLMAdmin"), "vplm::IMPORT"));
        // This command throws MatrixException instead of answering false.
        assertThrows(MatrixException.class, () -> filter.filterSC(as("VPLMAdmin.Company Name.Default"), "vplm::CHECKIN"));
    }
}
