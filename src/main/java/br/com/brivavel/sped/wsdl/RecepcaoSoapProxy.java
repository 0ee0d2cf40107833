/*
 * Wraps a RecepcaoSoap stub obtained from RecepcaoLocator and forwards consultar, enviar and
 * validar to it. The stub is built at construction and rebuilt whenever it is missing, so a failed
 * setup is retried on each call before that call gives up with a RemoteException. When _endpoint
 * is set, it overrides the locator's configured address.
 */
package br.com.brivavel.sped.wsdl;

public class RecepcaoSoapProxy implements br.com.brivavel.sped.wsdl.RecepcaoSoap {
  /**
   * Null means the locator's configured address is used, and that address is then copied back here
   * once a stub exists.
   */
  private String _endpoint = null;
  private br.com.brivavel.sped.wsdl.RecepcaoSoap recepcaoSoap = null;
  /**
   * Holds the ServiceException from the last failed setup. A later successful setup does not clear
   * it.
   */
  private javax.xml.rpc.ServiceException serviceException = null;
  
  public RecepcaoSoapProxy() {
    _initRecepcaoSoapProxy();
  }
  
  public RecepcaoSoapProxy(String endpoint) {
    _endpoint = endpoint;
    _initRecepcaoSoapProxy();
  }
  
  /**
   * When no endpoint was given, it is read back from the stub; a ServiceException leaves the stub
   * null and is kept as the cause of the calls' RemoteException.
   */
  private void _initRecepcaoSoapProxy() {
    try {
      br.com.brivavel.sped.wsdl.RecepcaoLocator locator = new br.com.brivavel.sped.wsdl.RecepcaoLocator();
      if (_endpoint != null)
        locator.setRecepcaoSoapEndpointAddress(_endpoint);
      recepcaoSoap = locator.getRecepcaoSoap();
      if (recepcaoSoap != null) {
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)recepcaoSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)recepcaoSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {
      this.serviceException = serviceException;
    }
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * If no stub exists yet, the address is only stored, and the next setup applies it to the
   * locator.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (recepcaoSoap != null)
      ((javax.xml.rpc.Stub)recepcaoSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Can still return null when setup fails again.
   */
  public br.com.brivavel.sped.wsdl.RecepcaoSoap getRecepcaoSoap() {
    if (recepcaoSoap == null)
      _initRecepcaoSoapProxy();
    return recepcaoSoap;
  }
  
  /**
   * Each remote call retries setup once if needed. If the stub is still null, it throws with the
   * stored ServiceException as the cause, so a null stub is never called.
   */
  public java.lang.String consultar(java.lang.String pRecibo) throws java.rmi.RemoteException{
    if (recepcaoSoap == null)
      _initRecepcaoSoapProxy();
    if (recepcaoSoap == null)
      throw new java.rmi.RemoteException("Recepção não inicializada", serviceException);
    return recepcaoSoap.consultar(pRecibo);
  }
  
  public java.lang.String enviar(final byte[] pXmlZipado) throws java.rmi.RemoteException{
    if (recepcaoSoap == null)
      _initRecepcaoSoapProxy();
    if (recepcaoSoap == null)
      throw new java.rmi.RemoteException("Recepção não inicializada", serviceException);
	   return recepcaoSoap.enviar(pXmlZipado);
  }
  
  public java.lang.String validar(boolean pValidarPafEcfEEcf, boolean pValidarAssinaturaDigital, java.lang.String pXml) throws java.rmi.RemoteException{
    if (recepcaoSoap == null)
      _initRecepcaoSoapProxy();
    if (recepcaoSoap == null)
      throw new java.rmi.RemoteException("Recepção não inicializada", serviceException);
    return recepcaoSoap.validar(pValidarPafEcfEEcf, pValidarAssinaturaDigital, pXml);
  }
  
  
}
