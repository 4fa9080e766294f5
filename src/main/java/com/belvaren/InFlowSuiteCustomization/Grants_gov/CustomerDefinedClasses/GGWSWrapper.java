package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses;

import com.belvaren.InFlowSuite.BEEFServices.CoreWEBComponents.IFSCertificate;
import com.belvaren.InFlowSuite.DataManagement.DataStorage.JDBC;
import com.belvaren.InFlowSuite.Operational.BusinessClasses.Group;
import com.belvaren.InFlowSuite.Operational.BusinessClasses.ProcessingException;
import com.belvaren.InFlowSuite.Operational.BusinessClasses.User;
import com.belvaren.InFlowSuite.Operational.OperationalData.WorkItem;
import com.belvaren.InFlowSuite.Operational.UtilityClasses.DateConversion;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.XMLSystem.XMLPipeline.Attachment;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.ApplicationListInfo;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.ByteArrayDataSource;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.FilterType;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.OpportunityListInfo;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper.Receipt;

import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Static entry points for the web-service layer; the constructor is private, so nothing is
 * instantiated. Failures are reported as a plain Exception whose message is one of the two-digit
 * E_ codes below, which getExceptionMessage turns into readable text.
 */
public class GGWSWrapper
{
    private static final Logger _log = Logger.getLogger(GGWSWrapper.class);
        
    // specifying the Agency-specific parts of the file
    private static final String InstitutionTag             = "Agency";

    public static final String E_METHOD_UNSUCCESSFUL = "00"; // used as the default error code for unspecified errors
    public static final String E_NO_SESSION = "01";
    public static final String E_NO_USER_CERT = "02";
    public static final String E_NO_CERT_USER_ID = "03";
    public static final String E_INVALID_CERT = "04";
    public static final String E_NO_AGENCY_TRACK_NUM = "05";
    public static final String E_NO_GG_NUM = "06";
    public static final String E_NO_USER_ID = "07";
    public static final String E_CANT_RETRIEVE_APP = "08";
    public static final String E_UNSUPPORTED_FILTER = "09";
    public static final String E_USER_LACKS_ROLE = "10";
    public static final String E_NOT_USERS_APP = "11";
    public static final String E_AUTHORIZATION_FAILURE = "12";
    public static final String E_UNRECOGNIZED_GG_NUM = "13";
    public static final String E_CANT_DETERMINE_USER_AGENCY = "14";

    private static final String AGENCY_VIEWER__ROLE = "AgencyViewer";
    private static final String AGENCY_GRANT_RETRIEVER__ROLE = "AgencyGrantRetriever";
    private static final String ASSIGN_TRACKING_NUMBER__ROLE = "AgencyAssigner";
  
    // filters
    public static final String FILTER_STATUS   = FilterType.STATUS.toString();
    public static final String FILTER_OPPNUM   = FilterType.OPPNUM.toString();
    public static final String FILTER_CFDA     = FilterType.CFDA.toString();
    public static final String FILTER_SUBMISSION_TITLE = FilterType.SUBMISSION_TITLE.toString();
      
    // key identifing grant application XML file in map
    public static String GRANT_APPLICATION_XML_KEY = "GrantApplication.xml";

    // status of a newly submitted application
    private static final String RECEIVED_STATUS = "Received";

    /**
     * Shared by every caller once filled by safe_initialize; the public methods call initialize
     * before using them.
     */
    private static JDBC jdbc                     = null;
    private static GGZipApplicationPackager ggzip      = null;
    private static GGTFORMDataAccess ggtfda     = null;
    private static User user                     = null;
    private static boolean initialized_          = false;
    private static HashMap errorHM               = null;
      
    private GGWSWrapper()
    {
    }

    // used when an object is not provided and one needs to be created
    private static synchronized void safe_initialize()
    {
        // The flag is only set after every field is filled. If a step throws, for example
        // JDBC.getInstance, the next call tries again.
        if (initialized_) return;   // perfect double checked locking anti pattern
        
        // errorHM may already be filled by getExceptionMessage, which does not initialize anything
        // else.
        if (errorHM==null) setErrorMessages();
        
        if (jdbc==null) jdbc = JDBC.getInstance();
        if (ggzip==null) ggzip = new GGZipApplicationPackager();
        if (ggtfda==null) ggtfda = new GGTFORMDataAccess();
        if (user==null) user = new User();
        
        initialized_ = true;
    }   // safe_initialize
        
    private static void initialize()
    {
        if (initialized_) return;
        safe_initialize();
    }    
      
    private static void setErrorMessages()
    {
        errorHM = new HashMap();
        errorHM.put(E_METHOD_UNSUCCESSFUL, "Method was unsuccessful.");
        errorHM.put(E_NO_SESSION, "No session");
        errorHM.put(E_NO_USER_CERT, "No user certificate");
        errorHM.put(E_NO_CERT_USER_ID, "No userID [serial #] in certificate");
        errorHM.put(E_INVALID_CERT, "Invalid certificate");
        errorHM.put(E_NO_AGENCY_TRACK_NUM, "Missing agency tracking number");
        errorHM.put(E_NO_GG_NUM, "Missing Grants.gov number");
        errorHM.put(E_NO_USER_ID, "Missing user id");
        errorHM.put(E_CANT_RETRIEVE_APP, "Unable to retrieve application");
        errorHM.put(E_UNSUPPORTED_FILTER, "Unsupported Filter");
        errorHM.put(E_USER_LACKS_ROLE, "User lacks Role necessary to perform this function");
        errorHM.put(E_NOT_USERS_APP, "User not authorized to modify this application");
        errorHM.put(E_AUTHORIZATION_FAILURE, "Authorization Failure");
        errorHM.put(E_UNRECOGNIZED_GG_NUM, "Unrecognized Grants.gov Tracking Number");
        errorHM.put(E_CANT_DETERMINE_USER_AGENCY, "Unable to determine user\'s organization");
    }   // setErrorMessages

    public static String getExceptionMessage(String exception)
    {
        // Unknown codes produce a readable message rather than null.
        if (errorHM==null) setErrorMessages();
        if (errorHM.containsKey(exception)) return (String)errorHM.get(exception);
        return "Unknown exception code \"" + exception + "\"";
    }   // getExceptionMessage
    
    public static synchronized String getID(HttpServletRequest req) throws Exception
    {
        initialize();
        // false means no session is created; a request without an existing session fails with code
        // 01.
        HttpSession session = req.getSession(false); // desired flag
        if (session == null) throw new Exception(E_NO_SESSION);
        IFSCertificate ifsCert = user.getCertType(req);
        if (ifsCert == null) throw new Exception(E_NO_USER_CERT);
        String uid = User.getCertLogin(ifsCert);
        // The certificate's fields are printed to standard output in both failure cases. A missing
        // user id is reported before an invalid certificate.
        if (uid == null || !user.isCertValid()) {
            printHashTable(ifsCert.getCertInfo());
            if (uid == null) throw new Exception(E_NO_CERT_USER_ID);
            throw new Exception(E_INVALID_CERT);
        }
        return uid;
    }   
    
    /**
     * Writes one key="value" line per entry to standard output.
     */
    private static void printHashTable(Hashtable ht) {
        Iterator keys = ht.keySet().iterator();
        while (keys.hasNext()) {
            Object key = keys.next();
            System.out.println(key + "=\"" + ht.get(key) + "\"");
        }
    }

    
    private static void authorizeUserForRole(String userID, String role) throws Exception {
        // Null and empty ids are both rejected with code 07 before any role lookup.
        if ((userID==null) || ("".equals(userID))) throw new Exception(E_NO_USER_ID);
        
        String[] roles = User.getRoles(userID);
        if (roles==null || roles.length==0) throw new Exception(E_USER_LACKS_ROLE);
        for (int r=0; r<roles.length; r++) {
            // The role name must match exactly, including case; a null or empty role list fails
            // the same way as a missing role.
            if (role.equals(roles[r])) return;
        }
        throw new Exception(E_USER_LACKS_ROLE);
    }   // authorizeUserForRole
    
    private static String getUsersAgencyCode(String userID) throws Exception {
        String userAgencyCode = User.getUserOrganization(userID);
        // An empty organization is treated the same as none.
        if ((userAgencyCode==null) || ("".equals(userAgencyCode))) throw new Exception(E_CANT_DETERMINE_USER_AGENCY);
        return userAgencyCode;
    }   // getUsersAgencyCode
    
    private static boolean canAgencyModifyPid(String userAgencyCode, String pidOwningAgencyCode) {
        // if the user's agency's multilevel attribute is set, then allow them to 
        // access any of it's sub-organizations' applications. Otherwise they can
        // only access those applications which belong to THEIR organization
        
        // a multileveled agency code looks like: org1/suborg1 and org1 shoud be
        // able to access it
        if (canModifySubOrganizationApps(userAgencyCode)) return pidOwningAgencyCode.equals(userAgencyCode) || pidOwningAgencyCode.startsWith(userAgencyCode + "/");
        
        // a non-multileveled agency is only allowed to deal with applications 
        // exactly in their agency code
        return pidOwningAgencyCode.equals(userAgencyCode);
    }   // canAgencyModifyPid

    // doubles single quotes so a value can't break out of an SQL string literal
    private static String escapeSql(String value) {
        // Null passes through unchanged.
        if (value == null) return null;
        return value.replace("'", "''");
    }   // escapeSql

    private static void authorizeUserForPid(String userID, String processid) throws Exception {
        if ((processid==null) || ("".equals(processid))) throw new Exception(E_NO_GG_NUM);

        // get the users agency
        String userAgencyCode = getUsersAgencyCode(userID);

        ResultSet rs = null;
        try {                       
            // -- determine the processid's agency to make sure it's owned by the user's agency
            rs = jdbc.query("select AGENCYID from TFORMDATA where processid = '" + escapeSql(processid) + "'");
            
            // -- if the entry doesn't exist, then the processid must be invalid
            if (!rs.next()) {
                _log.warn("Couldn't find processid=" + processid + " in TFORMDATA");
                throw new Exception(E_UNRECOGNIZED_GG_NUM);
            }
            String pidAgencyCode = rs.getString("AGENCYID");
            
            // -- verify the userAgencyCode can modify this application's status
            if (!canAgencyModifyPid(userAgencyCode, pidAgencyCode)) {
                _log.warn("User '" + userID + "' in agency '" + userAgencyCode + "' couldn't access submission "
                        + processid + " owned by '" + pidAgencyCode + "'");
                throw new Exception(E_NOT_USERS_APP);
            }
            
            // -- verify that there's not another entry for this processid in TFORMDATA
            if (rs.next()) {
                _log.warn("Found too many entries in TFORMDATA for processid=" + processid);
                throw new Exception(E_UNRECOGNIZED_GG_NUM);
            }
        } catch(Exception e){
            _log.error("Exception thrown while validating userID \"" + userID + "\"'s ownership of processid=\"" + processid + "\": " + e.getLocalizedMessage(), e);
            throw new Exception(E_AUTHORIZATION_FAILURE);
        } finally {
            // Close errors are logged and not rethrown, so they do not replace the result or
            // exception already on its way out.
            try { if (rs!=null) rs.close(); } catch (SQLException besql) {
                _log.error("TableRowBean: Java SQL Exception: " + besql.getMessage(), besql);
            }
        }
    }   // authorizeUserForPid
    
    public static void assignAgencyTrackingNumber(String userID, String grantsgovNumber,String agencyNumber) throws Exception
    {
        initialize();
    
        // Role and ownership are both checked before the tracking number itself is validated.
        authorizeUserForRole(userID, ASSIGN_TRACKING_NUMBER__ROLE);
        authorizeUserForPid(userID, grantsgovNumber);

        if (agencyNumber.length()==0) throw new Exception(E_NO_AGENCY_TRACK_NUM);
        
        HashMap hm = new HashMap();
        // The key is the Grants.gov number and the value is the agency tracking number to store
        // for it.
        hm.put(grantsgovNumber, agencyNumber);
        ggtfda.updateTFormData(hm);
    }

    /**
     * This method signals that an application has been received(successfully) and is ready
     * for processing. It closes the WorkItem associated with grantsgovNumber, so the
     * input entity [grantsgovNumber] is not expected to be needed anymore once it has been
     * invoked for a particular value.
    */
    public static synchronized void confirmApplicationDelivery(String userID, String grantsgovNumber) throws Exception
    {
        initialize();

        authorizeUserForRole(userID, AGENCY_GRANT_RETRIEVER__ROLE);
        authorizeUserForPid(userID, grantsgovNumber);

        if (grantsgovNumber.length()==0) throw new Exception(E_NO_GG_NUM);

        // A false result from closing the WorkItem is reported as the generic code 00.
        if (!ggzip.closeItem(grantsgovNumber)) throw new Exception(E_METHOD_UNSUCCESSFUL);
    }   // confirmApplicationDelivery
   
    private static GrantApplication getGrantApplication(String userID, String grantsgovNumber) throws Exception {
        // get the at workitem
        WorkItem wi;
        try { 
            wi = new WorkItem(grantsgovNumber);
        } catch (ProcessingException pe) {
            // A WorkItem that cannot be opened for this number is reported as the generic code 00.
            _log.warn("ProcessingException: type=" + pe.getErrorType() + "; extra message=" + pe.getExtraMessage(), pe);
            throw new Exception(E_METHOD_UNSUCCESSFUL);
        }
        
        // insure that user is allowed access
        String uAid = getUsersAgencyCode(userID);
        // Ownership is checked against the AGENCYID held by the WorkItem, using the same single-
        // or multi-level rule.
        String pAid = wi.getString("AGENCYID");
        if (canAgencyModifyPid(uAid, pAid)) {
            // ok
        } else {
            throw new Exception(E_NOT_USERS_APP);
        }

        return new GrantApplication(wi);
    }   // getGrantApplication

    public static Map getApplication(String userID, String grantsgovNumber) throws Exception
    {
        initialize();

        authorizeUserForRole(userID, AGENCY_GRANT_RETRIEVER__ROLE);
        GrantApplication gApp = getGrantApplication(userID, grantsgovNumber);
        try {
            Iterator attIterator;
            Map applicationMap = new HashMap();
            
            // get grant application xml and add to map
            byte[] xml = gApp.retrieveGrantApplicationXMLBytes();
            if (xml != null) {
                applicationMap.put(GRANT_APPLICATION_XML_KEY, xml);
            }
            
            // get attachments and add to map
            List attList = gApp.getAttachmentList();
            if (attList != null) {
                attIterator = attList.iterator();

                while (attIterator.hasNext()) {
                   Attachment att = (Attachment) attIterator.next();
                   // Attachment keys are new String arrays. Arrays compare by identity, so these
                   // entries are reachable only by iterating the map, not with get().
                   applicationMap.put(new String[]{att.contentId, att.mimetype}, att.fileData);
                }            
            }
            // An empty map counts as failure. Like every error in this try block, it reaches the
            // caller as E_CANT_RETRIEVE_APP. Authorization failures happen before the try and keep
            // their own codes.
            if (applicationMap.size() == 0){
                throw new Exception(E_METHOD_UNSUCCESSFUL);
            }

            return applicationMap;
        } catch (Exception e) {
            _log.error("Error in getApplication(" + userID + ", " + grantsgovNumber + "): " + e, e);
            throw new Exception(E_CANT_RETRIEVE_APP);
        }
    }   // getApplication

    /***
     * This method retrieves an entire application package as a zip file.
     *
     */
    public static byte[] getApplicationZip(String userID, String grantsgovNumber) throws Exception
    {
        initialize();
        authorizeUserForRole(userID, AGENCY_GRANT_RETRIEVER__ROLE);
        
        GrantApplication gApp = getGrantApplication(userID, grantsgovNumber);
        byte[] zipBytes = gApp.getZipByteArray();

        // Null and zero-length zip data are both reported as code 00.
        if (zipBytes == null){
            _log.error("Null Application Zip Data returned!");
            throw new Exception(E_METHOD_UNSUCCESSFUL);
        }
        if (zipBytes.length == 0){
            _log.error("Empty Application Zip Data returned!");
            throw new Exception(E_METHOD_UNSUCCESSFUL);
        }
            
        return zipBytes;
    }   // getApplicationZip
    
    public static String getStatusDetails(String userId, String trackingNumber)
    {
        // Testing variables
        Document document = null;

        // Create an instance of the DocumentBuilderFactory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            // Use the factory to create an instance of the DocumentBuilder
            DocumentBuilder builder = factory.newDocumentBuilder();

            // Use the DocumentBuilder object to create a document object
            document = builder.newDocument();

            // Declare an Element and Text object
            Element element = null;
            Text text = null;
            // Create a root element
            Element root = document.createElement("TestErrors");
            document.appendChild(root);

            element = document.createElement("userid");
            // The placeholder text is replaced by setNodeValue on the next line. The result is
            // <TestErrors><userid>…</userid><trackingNumber>…</trackingNumber></TestErrors>.
            text = document.createTextNode("userid");
            text.setNodeValue(userId);
            element.appendChild(text);
            root.appendChild(element);

            element = document.createElement("trackingNumber");
            text = document.createTextNode("trackingNumber");
            text.setNodeValue(trackingNumber);
            element.appendChild(text);
            root.appendChild(element);

        }
        // Catch Parser Configuration Exception
        catch (ParserConfigurationException pce)
        {
            pce.printStackTrace();
        }

        // Create String with XML
        LSSerializer serializer = ((DOMImplementationLS) document.getImplementation()).createLSSerializer();
        // With the declaration turned off, the returned string starts directly with the root
        // element.
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        return serializer.writeToString(document);
    }

    /**
     * Search for the details of the funding opportunities that meet the search criteria provided.
     *
     * @param cfda Catalog of Federal Domestic Assistance Number
     * @param oppNumber Funding Opportunity Number
     * @param competitionId Funding Competition Identifier
     * @return List of Funding Opportunities
     * @throws Exception If a fault occurs.
     */
    public static List getOpportunityList(String cfda, String oppNumber, String competitionId)
        throws Exception
    {
        _log.debug(
            "Searching for [cfda="
                + cfda
                + ", oppNumber="
                + oppNumber
                + ", competitionId="
                + competitionId
                + "]");

        initialize();
        ArrayList results = new ArrayList();

        // every argument that is given narrows the search
        StringBuffer query = new StringBuffer("select * from TOPPORTUNITY where 1=1");
        String[] columns = {"cfdanumber", "fundoppnumber", "competitionid"};
        String[] values = {cfda, oppNumber, competitionId};
        for (int c = 0; c < columns.length; c++) {
            // Null and empty values are both treated as "no filter".
            if ((values[c] != null) && (values[c].length() > 0)) {
                query.append(" and " + columns[c] + "='" + escapeSql(values[c]) + "'");
            }
        }

        ResultSet rs = jdbc.query(query.toString());
        try {
            while (rs.next()) {
                OpportunityListInfo opp = new OpportunityListInfo();
                opp.setOpportunityNumber(rs.getString("FUNDOPPNUMBER"));
                opp.setOpportunityTitle(rs.getString("OPPORTUNITYTITLE"));
                opp.setOpeningDate(rs.getDate("OPENINGDATE"));
                opp.setClosingDate(rs.getDate("CLOSINGDATE"));
                opp.setCfdaNumber(rs.getString("CFDANUMBER"));
                opp.setCompetitionId(rs.getString("COMPETITIONID"));
                opp.setSchemaURL(rs.getString("SCHEMAURL"));
                opp.setInstructionsURL(rs.getString("INSTRUCTIONSURL"));
                results.add(opp);
            }
        } finally {
            rs.close();
        }
        return results;
    }

    /**
     * Retrieve the status of my applications possibly filtered to return information regarding a single application.
     *
     * @param userId
     *            User ID of user making the request
     * @param filter
     *            The search criteria for the listing of application statuses
     * @return List of Application Statuses
     * @throws Exception
     *             If a fault occurs.
     */
    public static List getAORApplicationList(String userId, List filter)
        throws Exception
    {
        _log.debug(
            new StringBuffer("Retrieving applications status list user : ").append(userId).toString());

        initialize();
        ArrayList results = new ArrayList();

        // Columns are read by position 1 to 9 below, so the select list and the setters must
        // change together.
        String query = "select tformdata.fundoppnumber, tformdata.competitionid, tformdata.cfdanumber, tstatus.processid, tstatus.timestamp, tstatus.status, tformdata.submissiontitle, tformdata.agencytrackingid, tformdata.receiveddate from tstatus, tformdata where tformdata.processid=tstatus.processid and tformdata.userid='"
                        + escapeSql(userId) + "'"
                        + filtersToWhere(filter);

        ResultSet rs = jdbc.query(query);
        try {
            while (rs.next()) {
                ApplicationListInfo info = new ApplicationListInfo();
                info.setOpportunityNumber(rs.getString(1));
                info.setCompetitionId(rs.getString(2));
                info.setCfdaNumber(rs.getString(3));
                info.setTrackingNumber(rs.getString(4));
                info.setTimestamp(rs.getTimestamp(5));
                info.setStatus(rs.getString(6));
                info.setSubmissionTitle(rs.getString(7));
                info.setAgencyTrackingId(rs.getString(8));
                info.setReceivedDate(rs.getTimestamp(9));
                results.add(info);
            }
        } finally {
            rs.close();
        }
        return results;
    }
    
    /**
     * Submit an application for a particular funding opportunity to an agency.
     * @param userId User ID of user making the request
     * @param grantApplication Grants.gov XML Form Instance as defined in the Platform Data Description
     * @param attachments List of Attachments as defined in the Platform Data Description.
     * @param receiptTimestamp Timestamp representing when the system received the data defined in the body of the request
     * @return Receipt confirming the document was received by the Agency
     * @throws Exception
     *             If a fault occurs.
     */
    public static Receipt submitApplication(String userId, 
                                            String grantApplication,
                                            List attachments,
                                            Date receiptTimestamp)
        throws Exception
    {
        _log.debug(
            new StringBuffer("Submitting application for user ").append(
                userId).toString());

        initialize();
        // The same instant is stored as RECEIVEDDATE and as the first TSTATUS timestamp, and the
        // caller's Date is returned in the receipt.
        Timestamp received = new Timestamp(receiptTimestamp.getTime());

        // the header of the application names the agency and the opportunity
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Any document that carries a DOCTYPE fails to parse, and the parse exception propagates
        // before anything is stored.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document application = factory.newDocumentBuilder().parse(new InputSource(new StringReader(grantApplication)));
        // The first GrantSubmissionHeader in any namespace is used; its fields fill the TFORMDATA
        // columns below.
        Element header = (Element) application.getElementsByTagNameNS("*", "GrantSubmissionHeader").item(0);

        // The new number is picked and all rows are inserted under the class lock, so two
        // submissions entering here cannot read the same maximum. The lock is the same one held by
        // the static synchronized methods, so those wait while a submission is being stored.
        synchronized (GGWSWrapper.class) {
            String grantsgovNumber = nextGrantsGovNumber();
            jdbc.update("insert into TFORMDATA (PROCESSID, USERID, AGENCYID, CFDANUMBER, FUNDOPPNUMBER, COMPETITIONID, SUBMISSIONTITLE, RECEIVEDDATE, GRANTAPPLICATIONXML) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[] {grantsgovNumber, userId, headerValue(header, "AgencyName"), headerValue(header, "CFDANumber"),
                        headerValue(header, "OpportunityID"), headerValue(header, "CompetitionID"),
                        headerValue(header, "SubmissionTitle"), received, grantApplication});
            jdbc.update("insert into TSTATUS (PROCESSID, TIMESTAMP, STATUS) values (?, ?, ?)",
                    new Object[] {grantsgovNumber, received, RECEIVED_STATUS});
            // Each attachment must be a ByteArrayDataSource and becomes one TATTACHMENT row under
            // the new number.
            Iterator attIterator = attachments.iterator();
            while (attIterator.hasNext()) {
                ByteArrayDataSource att = (ByteArrayDataSource) attIterator.next();
                jdbc.update("insert into TATTACHMENT (PROCESSID, CONTENTID, MIMETYPE, FILEDATA) values (?, ?, ?, ?)",
                        new Object[] {grantsgovNumber, att.getContentId(), att.getContentType(), att.toByteArray()});
            }
            return new Receipt(grantsgovNumber, receiptTimestamp);
        }
    }

    // the text of the header's element with that local name, null when there is none
    private static String headerValue(Element header, String localName) {
        // Matches the first descendant with this local name at any depth and in any namespace. The
        // text of its whole subtree is returned, trimmed.
        Node node = header.getElementsByTagNameNS("*", localName).item(0);
        return (node == null) ? null : node.getTextContent().trim();
    }

    // GRANT followed by eight digits, one past the highest number stored
    private static String nextGrantsGovNumber() throws SQLException {
        ResultSet rs = jdbc.query("select max(processid) from tformdata where processid like 'GRANT%'");
        try {
            // The five-character "GRANT" prefix is stripped before parsing. For example, a stored
            // maximum of GRANT00000041 gives 41, so the next number is GRANT00000042. With no
            // matching rows, or a null maximum, numbering starts at GRANT00000001. max() compares
            // strings, so it matches numeric order only while every stored number has exactly
            // eight digits.
            long last = (rs.next() && rs.getString(1) != null) ? Long.parseLong(rs.getString(1).substring(5)) : 0;
            String digits = "0000000" + (last + 1);
            // Zero-padding to eight digits keeps string order equal to numeric order. Beyond
            // 99999999, only the last eight digits are kept, e.g. 100000000 becomes GRANT00000000.
            return "GRANT" + digits.substring(digits.length() - 8);
        } finally {
            rs.close();
        }
    }

    /**
     * Each filter is a String[] whose [0] is matched against the FILTER_ names ignoring case and
     * whose [1] is the value. Names that match nothing are ignored without an error. Repeating a
     * name adds another AND condition.
     */
    private static String filtersToWhere(List filters) {
        StringBuffer wh = new StringBuffer();
        Iterator filterIterator = filters.iterator();
        while (filterIterator.hasNext()) {
            String[] filter = (String[]) filterIterator.next();
            if (FILTER_STATUS.equalsIgnoreCase(filter[0])) {
                // There is no leading space, so the text before this must end in a quote or
                // parenthesis. Both callers' queries end that way, and so does each appended
                // fragment.
                wh.append("and tstatus.status='");
                wh.append(escapeSql(filter[1]));
                wh.append("'");
            }
            if (FILTER_OPPNUM.equalsIgnoreCase(filter[0])) {
                wh.append("and tformdata.fundoppnumber='");
                wh.append(escapeSql(filter[1]));
                wh.append("'");
            }
            if (FILTER_CFDA.equalsIgnoreCase(filter[0])) {
                wh.append("and tformdata.cfdanumber='");
                wh.append(escapeSql(filter[1]));
                wh.append("'");
            }            
            if (FILTER_SUBMISSION_TITLE.equalsIgnoreCase(filter[0])) {
                wh.append("and tformdata.submissiontitle='");
                wh.append(escapeSql(filter[1]));
                wh.append("'");
            }
        }
        return wh.toString();
    }   // filtersToWhere
        
    private static boolean canModifySubOrganizationApps(String agencyCode) {    
        // check to make sure the agency has an entry in the Agency grouper
        Group agencyGroup = new Group(InstitutionTag + Group.separator + agencyCode);        
        // An empty or missing attribute means single-level. TRUE and FALSE are matched ignoring
        // case; any other value is logged and treated as false.
        String multilevel = agencyGroup.getString("multilevel");
        if ((multilevel==null) || ("".equals(multilevel))) return false;
        
        // true means it can modify sub agency executions
        if ("TRUE".equalsIgnoreCase(multilevel)) return true;
        if ("FALSE".equalsIgnoreCase(multilevel)) return false;
        
        // otherwise this string is not a legal value! Return false, and log a warning
        _log.warn("Unrecognized multilevel attribute of \"" + multilevel + "\" set for Agency \"" + agencyCode + "\" returning false");
        return false;        
    }   // canModifySubOrganizationApps

    private static String getAgencySearchClause(String userID) throws Exception {
        String agencyCode    = getUsersAgencyCode(userID);
        
        // see canAgencyModifyPid for details on how this works
        if (canModifySubOrganizationApps(agencyCode)) return "(tformdata.agencyid='" + escapeSql(agencyCode) + "' or tformdata.agencyid like '" + escapeSql(agencyCode) + "/%')";
        
        
        return "tformdata.agencyid='" + escapeSql(agencyCode) + "'";        
    }   // getAgencySearchClause
    
    /*
        pads str out so it matches mStr's length either by truncating what's there, or by padding the end
    */
    private static String sizeTo(String str, String mStr) {
        if (str.length()==mStr.length()) return str;
        // For example, "ab" sized to "wxyz" becomes "ab  ", and "abcdef" becomes "abcd".
        if (str.length()<mStr.length()) {
            while (str.length()<mStr.length()) {
                str += " ";
            }
            return str;
        }
        if (str.length()>mStr.length()) {
            return str.substring(0, mStr.length());
        }
        return str;
    }   // sizeTo
    
    /*
        retuns a vector containing all matching applications

        filters is a list of String[2] entries: [0] one of the FILTER_ constants, [1] the value

        each element of the returned vector is a Vector of:
            0 - oppNumber
            1 - competitionID
            2 - CFDANumber
            3 - trackingNumber
            4 - timeStamp as an XML Schema date/time string
            5 - status

        this method will throw an exception if user not recognized or if user
        lacks permission to view the list
    */
    public static synchronized Vector getApplicationList(String userID, List filters) throws Exception
    {
        initialize();
            
        Vector appList = new Vector();
        
        authorizeUserForRole(userID, AGENCY_VIEWER__ROLE);
            
        // Rows are read by position 1 to 6 below, in the order given in the method comment above.
        String query  = "select tformdata.fundoppnumber, tformdata.competitionid, tformdata.cfdanumber,  tstatus.processid, tstatus.timestamp, tstatus.status from tstatus, tformdata where tformdata.processid=tstatus.processid and "
                        + getAgencySearchClause(userID)
                        + filtersToWhere(filters);

        
        ResultSet rs = null;
        try {            
            rs = jdbc.query(query);
            // DB timestamps are converted to the XML Schema date/time format named
            // XSDATETIMEFORMAT; the other columns are copied as strings.
            while (((rs != null) && (rs.next())))
            {
                Vector app = new Vector();
                app.add(rs.getString(1)); // fundoppnumber
                app.add(rs.getString(2)); // competitionid
                app.add(rs.getString(3)); // cfda
                app.add(rs.getString(4)); // processid
                app.add(DateConversion.convertByName("DBDATEFORMAT", rs.getString(5), "XSDATETIMEFORMAT")); // timestamp
                app.add(rs.getString(6)); // status
                appList.add(app);
            }
            // Closing it again in finally has no effect, because closing an already closed
            // ResultSet does nothing under JDBC.
            if (rs != null) rs.close();
        } catch (Exception e){
            _log.error("Caught an exception while querying for application list: " + e.getLocalizedMessage(), e);
            throw new Exception(E_METHOD_UNSUCCESSFUL);
        } finally {
            try { if (rs!=null) rs.close(); } catch (SQLException besql) {
                _log.error("TableRowBean: Java SQL Exception: " + besql.getMessage(), besql);
            }
        }
        return appList;
    }
    
       
    public static void main(String[] args) {
    }   // main
    
}
