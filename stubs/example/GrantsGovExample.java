/*
 * Example: plays the Grants.gov web-service layer (and the platform's configuration, two opportunities)
 * and calls GGWSWrapper's jobs in the order a service would, printing what each returns.
 * Run with: mvn -q compile exec:java -Difs.settings=stubs/example/example.properties
 */
package example;

import com.belvaren.InFlowSuite.DataManagement.DataStorage.JDBC;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.GGWSWrapper;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.ApplicationListInfo;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GrantsGovExample
{
    public static void main(String[] args) throws Exception
    {
        JDBC.getInstance().update("insert into TOPPORTUNITY values ('NSF-26-001', 'Astronomy Research', DATE '2026-11-01', DATE '2027-02-01', '47.049', 'ASTRO', 'http://localhost/schema.xsd', 'http://localhost/instructions.pdf')", null);
        JDBC.getInstance().update("insert into TOPPORTUNITY values ('NSF-26-002', 'Biology Research', DATE '2026-11-15', DATE '2027-03-01', '47.074', 'BIO', 'http://localhost/schema.xsd', 'http://localhost/instructions.pdf')", null);
        List none = Collections.EMPTY_LIST;

        System.out.println("Opportunities for CFDA 47.074: " + GGWSWrapper.getOpportunityList("47.074", null, null));
        String first = submit("NSF-26-001", "47.049", "ASTRO", "Dark Matter Survey");
        String second = submit("NSF-26-002", "47.074", "BIO", "Coral Genomics");
        System.out.println("Submitted: " + first + ", " + second);
        printApplicantsList();
        System.out.println("Agency's list: " + GGWSWrapper.getApplicationList("nsf1", none));

        Map application = GGWSWrapper.getApplication("nsf1", first);
        for (Iterator keys = application.keySet().iterator(); keys.hasNext(); ) {
            Object key = keys.next();
            String name = (key instanceof String[]) ? ((String[]) key)[0] : (String) key;
            System.out.println("Application " + first + " entry " + name + ": " + ((byte[]) application.get(key)).length + " bytes");
        }
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(GGWSWrapper.getApplicationZip("nsf1", first)));
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            System.out.println("Zip entry: " + entry.getName());
        }

        GGWSWrapper.assignAgencyTrackingNumber("nsf1", first, "NSF-TRACK-0001");
        GGWSWrapper.confirmApplicationDelivery("nsf1", first);
        System.out.println("Assigned NSF-TRACK-0001 to and confirmed delivery of " + first);
        printApplicantsList();
        System.out.println("Agency's list: " + GGWSWrapper.getApplicationList("nsf1", none));
        System.out.println("Status details: " + GGWSWrapper.getStatusDetails("aor1", second));
        try {
            GGWSWrapper.assignAgencyTrackingNumber("nsf1", second, "");
        } catch (Exception e) {
            System.out.println("Empty agency tracking number: code " + e.getMessage() + ", " + GGWSWrapper.getExceptionMessage(e.getMessage()));
        }
    }

    private static void printApplicantsList() throws Exception
    {
        for (Iterator infos = GGWSWrapper.getAORApplicationList("aor1", Collections.EMPTY_LIST).iterator(); infos.hasNext(); ) {
            ApplicationListInfo info = (ApplicationListInfo) infos.next();
            System.out.println("Applicant's list: " + info.getTrackingNumber() + " agency tracking id " + info.getAgencyTrackingId() + " " + info);
        }
    }

    private static String submit(String oppNumber, String cfda, String competitionId, String title) throws Exception
    {
        String xml = "<GrantApplication xmlns:header=\"http://apply.grants.gov/system/Header-V1.0\"><header:GrantSubmissionHeader>"
                + "<header:AgencyName>NSF</header:AgencyName><header:CFDANumber>" + cfda + "</header:CFDANumber>"
                + "<header:OpportunityID>" + oppNumber + "</header:OpportunityID><header:CompetitionID>" + competitionId
                + "</header:CompetitionID><header:SubmissionTitle>" + title + "</header:SubmissionTitle>"
                + "</header:GrantSubmissionHeader></GrantApplication>";
        List attachments = new ArrayList();
        attachments.add(new ByteArrayDataSource("Project narrative for " + title, "text/plain", "narrative.txt"));
        return GGWSWrapper.submitApplication("aor1", xml, attachments, new Date()).getTrackingNumber();
    }
}
