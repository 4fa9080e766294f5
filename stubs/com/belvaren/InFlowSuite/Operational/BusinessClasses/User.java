/*
 * Stand-in for the InFlowSuite platform's user (the platform itself can't be had here):
 * roles and organization come from the settings as user.<id>.roles and user.<id>.organization;
 * the certificate members read the client certificate of a request.
 */
package com.belvaren.InFlowSuite.Operational.BusinessClasses;

import com.belvaren.InFlowSuite.BEEFServices.CoreWEBComponents.IFSCertificate;
import com.belvaren.InFlowSuite.IFSSettings;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.servlet.http.HttpServletRequest;

public class User
{
    private X509Certificate certificate = null;

    public static String[] getRoles(String id)
    {
        String roles = IFSSettings.get("user." + id + ".roles");
        if (roles == null) return null;
        return roles.split(",");
    }

    public static String getUserOrganization(String id)
    {
        return IFSSettings.get("user." + id + ".organization");
    }

    /** the SERIALNUMBER attribute of the certificate's subject, null when absent */
    public static String getCertLogin(IFSCertificate cert) throws InvalidNameException
    {
        Iterator rdns = new LdapName((String) cert.getCertInfo().get("subject")).getRdns().iterator();
        while (rdns.hasNext()) {
            Rdn rdn = (Rdn) rdns.next();
            if ("SERIALNUMBER".equalsIgnoreCase(rdn.getType())) return rdn.getValue().toString();
        }
        return null;
    }

    /** the first client certificate of the request, null when there is none */
    public IFSCertificate getCertType(HttpServletRequest req)
    {
        X509Certificate[] certs = (X509Certificate[]) req.getAttribute("javax.servlet.request.X509Certificate");
        certificate = (certs == null || certs.length == 0) ? null : certs[0];
        return certificate == null ? null : new IFSCertificate(certificate);
    }

    /** whether the certificate of the last getCertType is inside its validity dates now */
    public boolean isCertValid()
    {
        try {
            certificate.checkValidity();
            return true;
        } catch (CertificateException ce) {
            return false;
        }
    }
}
