/*
 * Service contract that hands out BlocoXSoap ports, at the configured address or a given URL.
 */
package br.gov.sc.sef.webservices.wsDfeSiv;

public interface BlocoX extends javax.xml.rpc.Service {

    public java.lang.String getBlocoXSoapAddress();

    public BlocoXSoap getBlocoXSoap() throws javax.xml.rpc.ServiceException;

    public BlocoXSoap getBlocoXSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
