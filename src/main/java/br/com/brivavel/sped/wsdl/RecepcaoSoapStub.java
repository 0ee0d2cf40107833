/**
 * RecepcaoSoapStub.java
 *
 * Axis 1.4 client stub (document/literal wrapped) for the Recepcao service, namespace
 * http://tempuri.org/.
 */

package br.com.brivavel.sped.wsdl;

public class RecepcaoSoapStub extends org.apache.axis.client.Stub implements br.com.brivavel.sped.wsdl.RecepcaoSoap {
    /**
     * The three descriptors are indexed 0 Consultar, 1 Enviar, 2 Validar, and the public methods
     * pass these indexes to invoke, so the order must stay in step.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        // The static block sizes the array for exactly three operations before _initOperationDesc1
        // fills them.
        _operations = new org.apache.axis.description.OperationDesc[3];
        _initOperationDesc1();
    }

    private static void _initOperationDesc1(){
        org.apache.axis.description.OperationDesc oper;
        org.apache.axis.description.ParameterDesc param;
        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("Consultar");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://tempuri.org/", "pRecibo"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        // Omittable lets a null string be left out of the request instead of being sent as an
        // element.
        param.setOmittable(true);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(java.lang.String.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://tempuri.org/", "ConsultarResult"));
        // Wrapped document/literal: the parameters go as children of an element named after the
        // operation, and the result is read from the ConsultarResult element.
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[0] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("Enviar");
        // The zipped XML is a byte array sent as base64Binary.
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://tempuri.org/", "pXmlZipado"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "base64Binary"), byte[].class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(java.lang.String.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://tempuri.org/", "EnviarResult"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[1] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("Validar");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://tempuri.org/", "pValidarPafEcfEEcf"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"), boolean.class, false, false);
        // The two boolean parameters are primitives and are not marked omittable, so they are
        // always sent.
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://tempuri.org/", "pValidarAssinaturaDigital"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"), boolean.class, false, false);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://tempuri.org/", "pXml"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(java.lang.String.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://tempuri.org/", "ValidarResult"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        _operations[2] = oper;
    }

    /**
     * Uses a default Axis Service and no endpoint, so invoke throws NoEndPointException until
     * cachedEndpoint is set.
     */
    public RecepcaoSoapStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    public RecepcaoSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         // The endpoint is stored after the service is chosen, and every later Call receives it
         // through createCall.
         super.cachedEndpoint = endpointURL;
    }

    /**
     * A null service is replaced by a new Axis Service; either way the type mapping version is set
     * to 1.2.
     */
    public RecepcaoSoapStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
    }

    /**
     * Each Call is new and receives the session, credentials, endpoint, timeout, port name and
     * properties cached on the stub, so settings made on the stub apply to every later call.
     */
    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Every cached property is copied onto the Call under the same key.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            // Any failure while building the Call is wrapped in an AxisFault, which is a
            // RemoteException.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * All three operations go through here: the index picks the descriptor, and the parameter
     * array must match its parameter order.
     */
    private java.lang.String invoke(int operacao, java.lang.Object[] parametros) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[operacao]);
        _call.setUseSOAPAction(true);
        // The SOAPAction is the service namespace plus the operation name, so Enviar gets the
        // namespace followed by "Enviar".
        _call.setSOAPActionURI("http://tempuri.org/" + _operations[operacao].getName());
        // For literal use, no encoding style is set, no xsi:type attributes are sent and multi-ref
        // serialization is turned off.
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://tempuri.org/", _operations[operacao].getName()));

        // Stub-level headers and attachments are attached before the request is sent, and response
        // attachments are extracted afterwards.
        setRequestHeaders(_call);
        setAttachments(_call);
        java.lang.Object _resp = _call.invoke(parametros);

        // Axis can return a RemoteException as the response object instead of throwing it, so that
        // case is rethrown here.
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        extractAttachments(_call);
        try {
            // A response that is not a String fails the cast, and JavaUtils.convert turns it into
            // a String.
            return (java.lang.String) _resp;
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp, java.lang.String.class);
        }
    }

    public java.lang.String consultar(java.lang.String pRecibo) throws java.rmi.RemoteException {
        return invoke(0, new java.lang.Object[] {pRecibo});
    }

    public java.lang.String enviar(byte[] pXmlZipado) throws java.rmi.RemoteException {
        return invoke(1, new java.lang.Object[] {pXmlZipado});
    }

    public java.lang.String validar(boolean pValidarPafEcfEEcf, boolean pValidarAssinaturaDigital, java.lang.String pXml) throws java.rmi.RemoteException {
        // The booleans are boxed because invoke takes an Object array.
        return invoke(2, new java.lang.Object[] {java.lang.Boolean.valueOf(pValidarPafEcfEEcf), java.lang.Boolean.valueOf(pValidarAssinaturaDigital), pXml});
    }

}
