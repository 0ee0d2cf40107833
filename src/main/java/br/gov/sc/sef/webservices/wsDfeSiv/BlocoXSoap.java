/*
 * Remote interface of the SOAP port: transmitirArquivo sends a compressed XML file as a byte
 * array, while the other eight operations each take an XML request string; all nine return the
 * server's reply as a string and raise RemoteException when the remote call fails.
 */
package br.gov.sc.sef.webservices.wsDfeSiv;

public interface BlocoXSoap extends java.rmi.Remote {

    public java.lang.String transmitirArquivo(byte[] pXmlCompactado) throws java.rmi.RemoteException;

    public java.lang.String consultarProcessamentoArquivo(java.lang.String pXml) throws java.rmi.RemoteException;

    public java.lang.String downloadArquivo(java.lang.String pXml) throws java.rmi.RemoteException;

    public java.lang.String cancelarArquivo(java.lang.String pXml) throws java.rmi.RemoteException;

    public java.lang.String reprocessarArquivo(java.lang.String pXml) throws java.rmi.RemoteException;

    public java.lang.String consultarPendenciasDesenvolvedorPafEcf(java.lang.String pXml) throws java.rmi.RemoteException;

    public java.lang.String consultarPendenciasContribuinte(java.lang.String pXml) throws java.rmi.RemoteException;

    public java.lang.String listarArquivos(java.lang.String pXml) throws java.rmi.RemoteException;

    public java.lang.String consultarHistoricoArquivo(java.lang.String pXml) throws java.rmi.RemoteException;
}
