/*
 * A BlocoXSoap that forwards each call to a stub obtained from a new BlocoXLocator. The stub is
 * created in the constructor and again lazily whenever it is still null, and the same null check
 * runs at the start of every operation. The _endpoint field and the stub's endpoint property are
 * kept in step: an address given before the stub exists is pushed into it on creation, otherwise
 * the stub's default address is read back.
 */
package br.gov.sc.sef.webservices.wsDfeSiv;

public class BlocoXSoapProxy implements br.gov.sc.sef.webservices.wsDfeSiv.BlocoXSoap {
  /**
   * Null until passed to the constructor or setEndpoint, or read back from a newly created stub.
   */
  private String _endpoint = null;
  private br.gov.sc.sef.webservices.wsDfeSiv.BlocoXSoap blocoXSoap = null;
  
  public BlocoXSoapProxy() {
    _initBlocoXSoapProxy();
  }
  
  public BlocoXSoapProxy(String endpoint) {
    _endpoint = endpoint;
    _initBlocoXSoapProxy();
  }
  
  /**
   * A ServiceException is swallowed and leaves blocoXSoap null, so the next operation tries again.
   */
  private void _initBlocoXSoapProxy() {
    try {
      blocoXSoap = (new br.gov.sc.sef.webservices.wsDfeSiv.BlocoXLocator()).getBlocoXSoap();
      if (blocoXSoap != null) {
        // With an endpoint from the constructor the stub is redirected; with the no-argument
        // constructor getEndpoint reports the locator's default address instead.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)blocoXSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)blocoXSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * When no stub exists yet, the address is only stored and is applied by _initBlocoXSoapProxy on
   * the next creation.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (blocoXSoap != null)
      ((javax.xml.rpc.Stub)blocoXSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Can still return null when creating the stub fails again.
   */
  public br.gov.sc.sef.webservices.wsDfeSiv.BlocoXSoap getBlocoXSoap() {
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    return blocoXSoap;
  }
  
  public java.lang.String transmitirArquivo(byte[] pXmlCompactado) throws java.rmi.RemoteException{
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    return blocoXSoap.transmitirArquivo(pXmlCompactado);
  }
  
  public java.lang.String consultarProcessamentoArquivo(java.lang.String pXml) throws java.rmi.RemoteException{
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    return blocoXSoap.consultarProcessamentoArquivo(pXml);
  }
  
  public java.lang.String downloadArquivo(java.lang.String pXml) throws java.rmi.RemoteException{
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    return blocoXSoap.downloadArquivo(pXml);
  }
  
  public java.lang.String cancelarArquivo(java.lang.String pXml) throws java.rmi.RemoteException{
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    return blocoXSoap.cancelarArquivo(pXml);
  }
  
  public java.lang.String reprocessarArquivo(java.lang.String pXml) throws java.rmi.RemoteException{
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    return blocoXSoap.reprocessarArquivo(pXml);
  }
  
  public java.lang.String consultarPendenciasDesenvolvedorPafEcf(java.lang.String pXml) throws java.rmi.RemoteException{
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    return blocoXSoap.consultarPendenciasDesenvolvedorPafEcf(pXml);
  }
  
  public java.lang.String consultarPendenciasContribuinte(java.lang.String pXml) throws java.rmi.RemoteException{
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    return blocoXSoap.consultarPendenciasContribuinte(pXml);
  }
  
  public java.lang.String listarArquivos(java.lang.String pXml) throws java.rmi.RemoteException{
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    return blocoXSoap.listarArquivos(pXml);
  }
  
  public java.lang.String consultarHistoricoArquivo(java.lang.String pXml) throws java.rmi.RemoteException{
    if (blocoXSoap == null)
      _initBlocoXSoapProxy();
    // The server's reply string is returned as is, as in the other forwarding methods.
    return blocoXSoap.consultarHistoricoArquivo(pXml);
  }
  
  
}
