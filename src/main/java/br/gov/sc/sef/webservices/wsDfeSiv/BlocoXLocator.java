/*
 * An Axis client service that creates BlocoXSoapStub instances for its single BlocoXSoap port. The
 * endpoint address and WSDD service name live in mutable fields that are read each time a stub is
 * made, so their setters affect only stubs created afterwards. Both getPort overloads and
 * getBlocoXSoap() build stubs from the current address, while getPorts lists the one port QName in
 * a lazily built set.
 */
package br.gov.sc.sef.webservices.wsDfeSiv;

public class BlocoXLocator extends org.apache.axis.client.Service implements br.gov.sc.sef.webservices.wsDfeSiv.BlocoX {

    public BlocoXLocator() {
    }


    public BlocoXLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public BlocoXLocator(String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for BlocoXSoap
    private String BlocoXSoap_address = "http://webservices.sathomologa.sef.sc.gov.br/wsDfeSiv/BlocoX.asmx";

    public String getBlocoXSoapAddress() {
        return BlocoXSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String BlocoXSoapWSDDServiceName = "BlocoXSoap";

    public String getBlocoXSoapWSDDServiceName() {
        return BlocoXSoapWSDDServiceName;
    }

    public void setBlocoXSoapWSDDServiceName(String name) {
        BlocoXSoapWSDDServiceName = name;
    }

    public BlocoXSoap getBlocoXSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // The address string is parsed on every call, so a malformed value set earlier
            // surfaces here as a ServiceException.
            endpoint = new java.net.URL(BlocoXSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getBlocoXSoap(endpoint);
    }

    /**
     * An AxisFault from stub construction is swallowed and null returned, so callers of this
     * method and of the no-argument overload must check for null.
     */
    public BlocoXSoap getBlocoXSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            BlocoXSoapStub _stub = new BlocoXSoapStub(portAddress, this);
            _stub.setPortName(getBlocoXSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setBlocoXSoapEndpointAddress(String address) {
        BlocoXSoap_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Any Throwable, including a malformed address, is wrapped as ServiceException; a null
        // interface makes isAssignableFrom throw NullPointerException, which is wrapped here too.
        try {
            if (BlocoXSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                BlocoXSoapStub _stub = new BlocoXSoapStub(new java.net.URL(BlocoXSoap_address), this);
                _stub.setPortName(getBlocoXSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // The local part "BlocoXSoap" matches regardless of namespace and ignores the interface
        // argument; any other name gets a stub chosen by interface, then renamed to the requested
        // QName.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        if ("BlocoXSoap".equals(inputPortName)) {
            return getBlocoXSoap();
        }
        else  {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://webservices.sef.sc.gov.br/wsDfeSiv/", "BlocoX");
    }

    /**
     * Lazily filled on the first getPorts call and holds exactly one QName afterwards.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://webservices.sef.sc.gov.br/wsDfeSiv/", "BlocoXSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws javax.xml.rpc.ServiceException {

// Only the exact local name "BlocoXSoap" is accepted; the QName overload below passes its local
// part here, so namespaces are ignored.
if ("BlocoXSoap".equals(portName)) {
            setBlocoXSoapEndpointAddress(address);
        }
        else
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws javax.xml.rpc.ServiceException {
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
