/*
 * Implements the Recepcao service on Apache Axis by creating RecepcaoSoapStub instances bound to
 * an endpoint address and a port name. The address starts from parameter GERAL.RECEPCAO_ADRESS,
 * which is read when each locator is created, and the setters can replace it before stubs are
 * requested. Lookups by interface, by port QName and by the plain getter all end in the same stub
 * constructor. Any failure surfaces as a ServiceException.
 */
package br.com.brivavel.sped.wsdl;

import br.com.maxicode.util.Funcoes;

public class RecepcaoLocator extends org.apache.axis.client.Service implements br.com.brivavel.sped.wsdl.Recepcao {

    public RecepcaoLocator() {
    }


    public RecepcaoLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public RecepcaoLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for RecepcaoSoap
    private java.lang.String RecepcaoSoap_address = Funcoes.getParametro("GERAL.RECEPCAO_ADRESS");

    /**
     * Returns the address as it stands now, which may differ from the parameter after
     * setRecepcaoSoapEndpointAddress.
     */
    public java.lang.String getRecepcaoSoapAddress() {
        return RecepcaoSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String RecepcaoSoapWSDDServiceName = "RecepcaoSoap";

    public java.lang.String getRecepcaoSoapWSDDServiceName() {
        return RecepcaoSoapWSDDServiceName;
    }

    /**
     * Changes the port name given to stubs created after this call.
     */
    public void setRecepcaoSoapWSDDServiceName(java.lang.String name) {
        RecepcaoSoapWSDDServiceName = name;
    }

    /**
     * A null or malformed address becomes a ServiceException that wraps the MalformedURLException.
     */
    public br.com.brivavel.sped.wsdl.RecepcaoSoap getRecepcaoSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(RecepcaoSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getRecepcaoSoap(endpoint);
    }

    /**
     * An AxisFault while building the stub is thrown as a ServiceException.
     */
    public br.com.brivavel.sped.wsdl.RecepcaoSoap getRecepcaoSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try
        {
            br.com.brivavel.sped.wsdl.RecepcaoSoapStub _stub = new br.com.brivavel.sped.wsdl.RecepcaoSoapStub(portAddress, this);
            _stub.setPortName(getRecepcaoSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e)
        {
            throw new javax.xml.rpc.ServiceException(e);
        }
    }

    public void setRecepcaoSoapEndpointAddress(java.lang.String address) {
        RecepcaoSoap_address = address;
    }


    /**
     * Only RecepcaoSoap or its subtypes are served. Any error while building the stub, including a
     * bad address, is wrapped in a ServiceException, and other interfaces get the no-stub
     * exception.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            if (br.com.brivavel.sped.wsdl.RecepcaoSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                br.com.brivavel.sped.wsdl.RecepcaoSoapStub _stub = new br.com.brivavel.sped.wsdl.RecepcaoSoapStub(new java.net.URL(RecepcaoSoap_address), this);
                _stub.setPortName(getRecepcaoSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t)
        {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    // Without a port name, falls back to the lookup by interface
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null)
        {
            return getPort(serviceEndpointInterface);
        }
        // Only the local part is compared, so the namespace of the requested port is ignored. For
        // any other name, the stub from the interface lookup is renamed to the requested port.
        java.lang.String inputPortName = portName.getLocalPart();
        if ("RecepcaoSoap".equals(inputPortName))
        {
            return getRecepcaoSoap();
        }
        else
        {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub)_stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://tempuri.org/", "Recepcao");
    }

    private java.util.HashSet ports = null;

    /**
     * The set is built on the first call and holds the single RecepcaoSoap port. The same set
     * backs all later iterators.
     */
    public java.util.Iterator getPorts()
    {
    	if (ports == null)
    	{
    		ports = new java.util.HashSet();
    		ports.add(new javax.xml.namespace.QName("http://tempuri.org/", "RecepcaoSoap"));
    	}
    	return ports.iterator();
    }

    /**
     * Only the port name RecepcaoSoap is accepted, and the address applies to stubs created
     * afterwards.
     */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        if ("RecepcaoSoap".equals(portName)) {
            setRecepcaoSoapEndpointAddress(address);
        }
        else
        { // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Matches on the local part alone, as getPort does.
     */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
