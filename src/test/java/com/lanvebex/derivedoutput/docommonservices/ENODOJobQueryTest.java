/*
 * Checks the job filters of ENODOQuery against the three seeded jobs: status list, maximum data
 * size, site ids and owner. Filters set on one query combine, and each case uses a new query
 * object. getQueryCount counts the matches, getJobInfoBulk returns their ids, and
 * getDOJobAttributes returns the selects added through addSelectAttribute.
 */
package com.lanvebex.derivedoutput.docommonservices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Locale;

import matrix.db.Context;
import matrix.db.StubDatabase;
import matrix.util.StringList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ENODOJobQueryTest {

    private final Context context = new Context("user", Locale.ENGLISH, null, "ctx");

    @BeforeEach
    void seed() {
        StubDatabase.reset();
    }

    @Test
    void jobsByStatusSiteSizeAndOwner() throws Exception {
        ENODOJobQuery waiting = new ENODOJobQuery(context);
        waiting.setFilterOnENOJobStatus(new StringList(List.of("Waiting", "Running")));
        waiting.setFilterOnMaxDataSize(1000);
        // Two statuses together with a 1000 size limit leave job-1 and job-3. A bulk limit of 0
        // returns every match.
        assertEquals(2, waiting.getQueryCount());
        assertEquals(List.of("job-1", "job-3"), waiting.getJobInfoBulk(0));

        ENODOJobQuery site = new ENODOJobQuery(context);
        // Several sites are given as one comma-separated string.
        site.setFilterOnSiteID("site2,site3");
        site.addSelectAttribute("attribute[ENOJobStatus]");
        assertEquals(List.of("job-2"), site.getJobInfoBulk(0));
        assertEquals("Running", site.getDOJobAttributes("job-2").get("attribute[ENOJobStatus]"));

        ENODOJobQuery owner = new ENODOJobQuery(context);
        owner.setFilterOnOwner("conversion");
        owner.setFilterOnSiteID("site1");
        assertEquals(1, owner.getQueryCount());
    }

    @Test
    void bulkReadStopsAtTheCount() throws Exception {
        ENODOJobQuery all = new ENODOJobQuery(context);
        assertEquals(3, all.getQueryCount());
        // A limit of 1 or 2 returns that many of the three jobs, in order from job-1.
        assertEquals(List.of("job-1"), all.getJobInfoBulk(1));
        assertEquals(List.of("job-1", "job-2"), all.getJobInfoBulk(2));
    }
}
