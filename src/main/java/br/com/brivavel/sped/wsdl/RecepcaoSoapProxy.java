package br.com.brivavel.sped.wsdl;

/**
 * Delegates to a stub from RecepcaoLocator, building it again when the previous attempt left it
 * null.
 */
public class RecepcaoSoapProxy implements br.com.brivavel.sped.wsdl.RecepcaoSoap {
  private String _endpoint = null;
  private br.com.brivavel.sped.wsdl.RecepcaoSoap recepcaoSoap = null;
  
  public RecepcaoSoapProxy() {
    _initRecepcaoSoapProxy();
  }
  
  public RecepcaoSoapProxy(String endpoint) {
    _endpoint = endpoint;
    _initRecepcaoSoapProxy();
  }
  
  /**
   * When no endpoint was given, it is read back from the stub; a ServiceException leaves the stub
   * null.
   */
  private void _initRecepcaoSoapProxy() {
    try {
      recepcaoSoap = (new br.com.brivavel.sped.wsdl.RecepcaoLocator()).getRecepcaoSoap();
      if (recepcaoSoap != null) {
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)recepcaoSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)recepcaoSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * Also updates the live stub so later calls use the new address.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (recepcaoSoap != null)
      ((javax.xml.rpc.Stub)recepcaoSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public br.com.brivavel.sped.wsdl.RecepcaoSoap getRecepcaoSoap() {
    if (recepcaoSoap == null)
      _initRecepcaoSoapProxy();
    return recepcaoSoap;
  }
  
  public java.lang.String consultar(java.lang.String pRecibo) throws java.rmi.RemoteException{
    if (recepcaoSoap == null)
      _initRecepcaoSoapProxy();
    // If initialisation failed again, recepcaoSoap is still null and this call throws
    // NullPointerException.
    return recepcaoSoap.consultar(pRecibo);
  }
  
  public java.lang.String enviar(final byte[] pXmlZipado) throws java.rmi.RemoteException{
    if (recepcaoSoap == null)
      _initRecepcaoSoapProxy();
	   return recepcaoSoap.enviar(pXmlZipado);
  }
  
  public java.lang.String validar(boolean pValidarPafEcfEEcf, boolean pValidarAssinaturaDigital, java.lang.String pXml) throws java.rmi.RemoteException{
    if (recepcaoSoap == null)
      _initRecepcaoSoapProxy();
    return recepcaoSoap.validar(pValidarPafEcfEEcf, pValidarAssinaturaDigital, pXml);
  }
  
  
}
