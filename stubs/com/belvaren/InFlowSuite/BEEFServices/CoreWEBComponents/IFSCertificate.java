/*
 * Stand-in for the InFlowSuite platform's client certificate wrapper (the platform itself can't be had here).
 */
package com.belvaren.InFlowSuite.BEEFServices.CoreWEBComponents;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Hashtable;

import javax.security.auth.x500.X500Principal;

public class IFSCertificate
{
    private X509Certificate certificate;

    public IFSCertificate(X509Certificate certificate)
    {
        this.certificate = certificate;
    }

    /** subject, issuer, serialNumber, notBefore and notAfter of the certificate */
    public Hashtable getCertInfo()
    {
        Hashtable info = new Hashtable();
        info.put("subject", certificate.getSubjectX500Principal().getName(X500Principal.RFC2253,
                Collections.singletonMap("2.5.4.5", "SERIALNUMBER")));
        info.put("issuer", certificate.getIssuerX500Principal().getName());
        info.put("serialNumber", certificate.getSerialNumber().toString());
        info.put("notBefore", certificate.getNotBefore());
        info.put("notAfter", certificate.getNotAfter());
        return info;
    }
}
