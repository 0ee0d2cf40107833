/*
 * Declares the JAX-RPC service for the RecepcaoSoap port: its configured address, and stub lookups
 * with or without an explicit URL.
 */
package br.com.brivavel.sped.wsdl;

public interface Recepcao extends javax.xml.rpc.Service {

    public java.lang.String getRecepcaoSoapAddress();

    public br.com.brivavel.sped.wsdl.RecepcaoSoap getRecepcaoSoap() throws javax.xml.rpc.ServiceException;

    public br.com.brivavel.sped.wsdl.RecepcaoSoap getRecepcaoSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
