/*
 * Exercises GGWSWrapper end to end against the database reached through JDBC.getInstance(), whose
 * tables are emptied before every test so each one starts from no rows. Most tests first create
 * applications through submit(), which sends a GrantApplication header and two attachments, and
 * then read them back through the agency list, the applicant list, the application map or the zip.
 * Failures are checked through the two-digit code carried as the exception message. Client
 * certificates are supplied by a proxy request built in request(), with no servlet container
 * involved.
 */
package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belvaren.InFlowSuite.DataManagement.DataStorage.JDBC;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.ApplicationListInfo;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.ByteArrayDataSource;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.OpportunityListInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

public class GGWSWrapperTest
{
    /**
     * Filters are passed as a List of two-element String arrays {name, value}, as filter() builds
     * them, so an empty list means no filtering.
     */
    private static final List NO_FILTERS = Collections.EMPTY_LIST;

    @Before
    public void emptyTables() throws Exception
    {
        // Clearing these tables lets later assertions rely on exact counts and on get(0) being the
        // only matching row.
        String[] tables = {"TFORMDATA", "TSTATUS", "TATTACHMENT", "TOPPORTUNITY"};
        // Passing null parameters is accepted here because JDBC.update skips its binding loop when
        // params is null.
        for (int t = 0; t < tables.length; t++) JDBC.getInstance().update("delete from " + tables[t], null);
    }

    private static String submit(String userId, String agency, String title) throws Exception
    {
        // Agency and title go into the XML unescaped, so callers pass plain text; OPP-1, COMP-1
        // and 47.070 are the values later asserted in list rows and filters.
        String xml = "<GrantApplication xmlns:h=\"urn:header\"><h:GrantSubmissionHeader><h:AgencyName>" + agency
                + "</h:AgencyName><h:CFDANumber>47.070</h:CFDANumber><h:OpportunityID>OPP-1</h:OpportunityID>"
                + "<h:CompetitionID>COMP-1</h:CompetitionID><h:SubmissionTitle>" + title
                + "</h:SubmissionTitle></h:GrantSubmissionHeader></GrantApplication>";
        List attachments = new ArrayList();
        // a stream that makes only part of its data available at once
        InputStream budget = new SequenceInputStream(new ByteArrayInputStream("bud".getBytes()), new ByteArrayInputStream("get".getBytes()));
        // The list row and map checks expect the full text "budget", so ByteArrayDataSource must
        // keep reading past the first partial chunk.
        attachments.add(new ByteArrayDataSource(budget, "text/plain", "budget.txt"));
        attachments.add(new ByteArrayDataSource("narrative", "application/pdf", "narrative.pdf"));
        // The date is the submission time, and only the tracking number of the returned object is
        // used by the tests.
        return GGWSWrapper.submitApplication(userId, xml, attachments, new Date()).getTrackingNumber();
    }

    private static List filter(String name, String value)
    {
        // One filter is one {name, value} pair, so a single-element list applies exactly one
        // condition.
        return Collections.singletonList(new String[] {name, value});
    }

    @Test
    public void exceptionMessageForEachCode()
    {
        // One known code maps to its text, and an unknown code is echoed inside quotes.
        assertEquals("Missing agency tracking number", GGWSWrapper.getExceptionMessage(GGWSWrapper.E_NO_AGENCY_TRACK_NUM));
        assertEquals("Unknown exception code \"99\"", GGWSWrapper.getExceptionMessage("99"));
    }

    /**
     * Builds a dynamic proxy that returns null from every method except getSession and
     * getAttribute; a null pem gives a request with no certificates.
     */
    private HttpServletRequest request(final boolean withSession, String pem) throws Exception
    {
        // The certificate is read from the classpath resource /certs/<pem> and wrapped in a
        // one-element array, the form of the servlet X509Certificate attribute.
        final X509Certificate[] certs = (pem == null) ? null : new X509Certificate[] {(X509Certificate)
                CertificateFactory.getInstance("X.509").generateCertificate(getClass().getResourceAsStream("/certs/" + pem))};
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                // When withSession is false, getSession falls through to null, which the 01 case
                // of the next test depends on.
                if (method.getName().equals("getSession") && withSession)
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class}, this);
                // The session proxy shares this handler, so getAttribute on either the request or
                // the session returns the certificates, whatever attribute name is asked for.
                return method.getName().equals("getAttribute") ? certs : null;
            }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, handler);
    }

    @Test
    public void idComesFromTheCertificateSerialNumber() throws Exception
    {
        assertEquals("aor1", GGWSWrapper.getID(request(true, "serial.pem")));
        // assertThrows returns the thrown exception. The expected codes are 01 with no session, 02
        // with no certificate, 03 for noserial.pem and 04 for expired.pem.
        assertEquals("01", assertThrows(Exception.class, () -> GGWSWrapper.getID(request(false, "serial.pem"))).getMessage());
        assertEquals("02", assertThrows(Exception.class, () -> GGWSWrapper.getID(request(true, null))).getMessage());
        assertEquals("03", assertThrows(Exception.class, () -> GGWSWrapper.getID(request(true, "noserial.pem"))).getMessage());
        assertEquals("04", assertThrows(Exception.class, () -> GGWSWrapper.getID(request(true, "expired.pem"))).getMessage());
    }

    @Test
    public void submittedApplicationIsStoredAndNumbered() throws Exception
    {
        String first = submit("aor1", "NSF", "Telescope");
        // A tracking number is "GRANT" followed by exactly eight digits.
        assertTrue(first.matches("GRANT\\d{8}"));
        // An agency list row is a Vector: columns 0 to 3 are opportunity, competition, CFDA and
        // tracking number, column 4 a date-time, and column 5 the status, which is "Received"
        // right after submission.
        Vector row = (Vector) GGWSWrapper.getApplicationList("nsf1", NO_FILTERS).get(0);
        assertEquals(Arrays.asList(new String[] {"OPP-1", "COMP-1", "47.070", first}), row.subList(0, 4));
        assertEquals("Received", row.get(5));

        Map application = GGWSWrapper.getApplication("nsf1", first);
        // Three entries: the XML under GRANT_APPLICATION_XML_KEY plus one per attachment, each
        // keyed by a String[] {file name, MIME type}.
        assertEquals(3, application.size());
        assertTrue(new String((byte[]) application.get(GGWSWrapper.GRANT_APPLICATION_XML_KEY)).contains("Telescope"));
        Map attachments = new HashMap();
        for (Object key : application.keySet()) {
            // Arrays compare by identity as map keys, so each key is turned into a List before it
            // is looked up.
            if (key instanceof String[]) attachments.put(Arrays.asList((String[]) key), new String((byte[]) application.get(key)));
        }
        assertEquals("narrative", attachments.get(Arrays.asList(new String[] {"narrative.pdf", "application/pdf"})));
        assertEquals("budget", attachments.get(Arrays.asList(new String[] {"budget.txt", "text/plain"})));
        // This stream fails on its first read, and the constructor is expected to pass the
        // IOException on rather than keep partial data.
        final InputStream failing = new InputStream() {
            public int read() throws IOException { throw new IOException("read failed"); }
        };
        assertThrows(IOException.class, () -> new ByteArrayDataSource(failing, "text/plain", "lost.txt"));

        // substring(5) drops "GRANT", so if the first number is GRANT00000041, the next submission
        // must give 42.
        long next = Long.parseLong(first.substring(5)) + 1;
        assertEquals(next, Long.parseLong(submit("aor1", "NSF", "Microscope").substring(5)));
    }

    @Test
    public void applicantSeesOnlyOwnApplicationsFiltered() throws Exception
    {
        String telescope = submit("aor1", "NSF", "Telescope");
        submit("aor1", "NSF", "Microscope");
        submit("aor2", "NSF", "Other");
        // nsf1 confirms only the Telescope application, so it alone moves to "Received by Agency".
        GGWSWrapper.confirmApplicationDelivery("nsf1", telescope);

        // aor1 sees its own two submissions and not the one by aor2, and aor3, with no
        // submissions, sees none.
        assertEquals(2, GGWSWrapper.getAORApplicationList("aor1", NO_FILTERS).size());
        List received = GGWSWrapper.getAORApplicationList("aor1", filter(GGWSWrapper.FILTER_STATUS, "Received by Agency"));
        ApplicationListInfo info = (ApplicationListInfo) received.get(0);
        assertEquals(1, received.size());
        assertEquals(telescope, info.getTrackingNumber());
        assertEquals("Telescope", info.getSubmissionTitle());
        assertEquals(1, GGWSWrapper.getAORApplicationList("aor1", filter(GGWSWrapper.FILTER_SUBMISSION_TITLE, "Microscope")).size());
        assertEquals(0, GGWSWrapper.getAORApplicationList("aor3", NO_FILTERS).size());
    }

    @Test
    public void opportunitySearchMatchesEveryGivenArgument() throws Exception
    {
        // Two rows share OPP-1 and 47.070 and differ only in competition, so a match on
        // opportunity alone would return two rows.
        String[][] rows = {{"OPP-1", "47.070", "COMP-1"}, {"OPP-1", "47.070", "COMP-2"}, {"OPP-2", "93.001", "COMP-1"}};
        for (int r = 0; r < rows.length; r++) {
            // The String[] row is passed as Object[] through array covariance, and the opening
            // date is a fixed literal.
            JDBC.getInstance().update("insert into TOPPORTUNITY (FUNDOPPNUMBER, CFDANUMBER, COMPETITIONID, OPENINGDATE) values (?, ?, ?, DATE '2026-01-15')", rows[r]);
        }
        // Arguments are (CFDA, opportunity, competition). A null or empty argument adds no
        // condition, as the three rows returned for all nulls show, while OPP-1 with COMP-2
        // narrows the result to one row.
        List byCfda = GGWSWrapper.getOpportunityList("93.001", null, "");
        assertEquals(1, byCfda.size());
        assertEquals("OPP-2", ((OpportunityListInfo) byCfda.get(0)).getOpportunityNumber());
        List byBoth = GGWSWrapper.getOpportunityList(null, "OPP-1", "COMP-2");
        assertEquals(1, byBoth.size());
        assertEquals("COMP-2", ((OpportunityListInfo) byBoth.get(0)).getCompetitionId());
        assertEquals(3, GGWSWrapper.getOpportunityList(null, null, null).size());
    }

    @Test
    public void statusDetailsHoldTheArguments()
    {
        // No application is submitted first, so the details are built from the two arguments
        // alone.
        assertEquals("<TestErrors><userid>aor1</userid><trackingNumber>GRANT00000007</trackingNumber></TestErrors>",
                GGWSWrapper.getStatusDetails("aor1", "GRANT00000007"));
    }

    @Test
    public void agencySeesOwnAndSubAgencyApplicationsFiltered() throws Exception
    {
        // NSF/BIO counts as an NSF sub-agency, while NSFX shares only the prefix and must be left
        // out, giving nsf1 exactly two rows.
        submit("aor1", "NSF", "Telescope");
        submit("aor1", "NSF/BIO", "Microscope");
        String doe = submit("aor2", "DOE", "Reactor");
        submit("aor3", "NSFX", "Other");
        // Only DOE's application is confirmed, which is why the status filter for nsf1 below finds
        // nothing.
        GGWSWrapper.confirmApplicationDelivery("doe1", doe);

        assertEquals(2, GGWSWrapper.getApplicationList("nsf1", NO_FILTERS).size());
        Vector doeList = GGWSWrapper.getApplicationList("doe1", NO_FILTERS);
        assertEquals(1, doeList.size());
        // Column 4 is a date-time formatted as yyyy-MM-ddTHH:mm:ss, with no fraction or zone.
        assertTrue(((String) ((Vector) doeList.get(0)).get(4)).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, GGWSWrapper.getApplicationList("nsf1", filter(GGWSWrapper.FILTER_SUBMISSION_TITLE, "Microscope")).size());
        assertEquals(0, GGWSWrapper.getApplicationList("nsf1", filter(GGWSWrapper.FILTER_STATUS, "Received by Agency")).size());
        assertEquals(2, GGWSWrapper.getApplicationList("nsf1", filter(GGWSWrapper.FILTER_OPPNUM, "OPP-1")).size());
        assertEquals(0, GGWSWrapper.getApplicationList("nsf1", filter(GGWSWrapper.FILTER_CFDA, "93.001")).size());
    }

    @Test
    public void zipHoldsTheApplicationAndItsAttachments() throws Exception
    {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                GGWSWrapper.getApplicationZip("nsf1", submit("aor1", "NSF", "Telescope"))));
        List names = new ArrayList();
        // Entries are collected in zip order: the application XML first, then the attachments
        // under their submitted file names.
        for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) names.add(entry.getName());
        assertEquals(Arrays.asList(new String[] {"GrantApplication.xml", "budget.txt", "narrative.pdf"}), names);
    }

    @Test
    public void agencyTrackingNumberIsStoredForOwnApplicationsOnly() throws Exception
    {
        String number = submit("aor1", "NSF", "Telescope");
        GGWSWrapper.assignAgencyTrackingNumber("nsf1", number, "NSF-0042");
        // A tracking number assigned by the agency becomes visible to the applicant through
        // getAgencyTrackingId.
        assertEquals("NSF-0042", ((ApplicationListInfo) GGWSWrapper.getAORApplicationList("aor1", NO_FILTERS).get(0)).getAgencyTrackingId());

        // An empty number gives 05 and user viewer1 gives 10. Code 12 comes both from another
        // agency's user and from an NSF user acting on an NSFX application.
        assertEquals("05", assertThrows(Exception.class, () -> GGWSWrapper.assignAgencyTrackingNumber("nsf1", number, "")).getMessage());
        assertEquals("10", assertThrows(Exception.class, () -> GGWSWrapper.assignAgencyTrackingNumber("viewer1", number, "X")).getMessage());
        assertEquals("12", assertThrows(Exception.class, () -> GGWSWrapper.assignAgencyTrackingNumber("doe1", number, "X")).getMessage());
        String other = submit("aor3", "NSFX", "Other");
        assertEquals("12", assertThrows(Exception.class, () -> GGWSWrapper.assignAgencyTrackingNumber("nsf1", other, "X")).getMessage());
    }

    @Test
    public void confirmedDeliveryClosesTheWorkItem() throws Exception
    {
        String number = submit("aor1", "NSF", "Telescope");
        GGWSWrapper.confirmApplicationDelivery("nsf1", number);
        // The status shown after confirmation is the same string that
        // GGZipApplicationPackager.closeItem writes to TSTATUS.
        assertEquals("Received by Agency", ((Vector) GGWSWrapper.getApplicationList("nsf1", NO_FILTERS).get(0)).get(5));
    }
}
