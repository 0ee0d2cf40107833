package br.com.brivavel.sped.wsdl;

/**
 * Remote operations: query by receipt, send zipped XML, and validate XML.
 */
public interface RecepcaoSoap extends java.rmi.Remote {
    public java.lang.String consultar(java.lang.String pRecibo) throws java.rmi.RemoteException;
    public java.lang.String enviar(byte[] pXmlZipado) throws java.rmi.RemoteException;
    public java.lang.String validar(boolean pValidarPafEcfEEcf, boolean pValidarAssinaturaDigital, java.lang.String pXml) throws java.rmi.RemoteException;
}
