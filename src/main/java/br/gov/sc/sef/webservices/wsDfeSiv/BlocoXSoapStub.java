/**
 * BlocoXSoapStub.java
 *
 * Axis 1.4 client stub (document/literal wrapped) for the BlocoX service, namespace
 * http://webservices.sef.sc.gov.br/wsDfeSiv/.
 */

package br.gov.sc.sef.webservices.wsDfeSiv;

/**
 * SOAP 1.1 client for nine operations. Each public method passes its single argument to invoke
 * along with the index of its OperationDesc, and every operation returns a string.
 */
public class BlocoXSoapStub extends org.apache.axis.client.Stub implements br.gov.sc.sef.webservices.wsDfeSiv.BlocoXSoap {
    /**
     * Shared by all instances and built once. The index of each entry is the number its public
     * method passes to invoke, so this order must match those methods.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[9];
        // Only TransmitirArquivo sends bytes, typed base64Binary; the other eight take XML text
        // typed string.
        _operations[0] = _initOperationDesc("TransmitirArquivo", "pXmlCompactado", "base64Binary", byte[].class);
        _operations[1] = _initOperationDesc("ConsultarProcessamentoArquivo", "pXml", "string", java.lang.String.class);
        _operations[2] = _initOperationDesc("DownloadArquivo", "pXml", "string", java.lang.String.class);
        _operations[3] = _initOperationDesc("CancelarArquivo", "pXml", "string", java.lang.String.class);
        _operations[4] = _initOperationDesc("ReprocessarArquivo", "pXml", "string", java.lang.String.class);
        _operations[5] = _initOperationDesc("ConsultarPendenciasDesenvolvedorPafEcf", "pXml", "string", java.lang.String.class);
        _operations[6] = _initOperationDesc("ConsultarPendenciasContribuinte", "pXml", "string", java.lang.String.class);
        _operations[7] = _initOperationDesc("ListarArquivos", "pXml", "string", java.lang.String.class);
        _operations[8] = _initOperationDesc("ConsultarHistoricoArquivo", "pXml", "string", java.lang.String.class);
    }

    /**
     * Describes an operation with one input parameter in the service namespace and a string
     * result. The result is read from the element named after the operation plus "Result", for
     * example TransmitirArquivoResult.
     */
    private static org.apache.axis.description.OperationDesc _initOperationDesc(java.lang.String nome, java.lang.String parametro, java.lang.String tipo, java.lang.Class classe) {
        org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
        oper.setName(nome);
        org.apache.axis.description.ParameterDesc param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://webservices.sef.sc.gov.br/wsDfeSiv/", parametro), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", tipo), classe, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(java.lang.String.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://webservices.sef.sc.gov.br/wsDfeSiv/", nome + "Result"));
        // Document/literal wrapped: an element named after the operation wraps the parameter, with
        // no SOAP encoding.
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        return oper;
    }

    /**
     * No endpoint is set here, so invoke fails until cachedEndpoint is given.
     */
    public BlocoXSoapStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    public BlocoXSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         // The endpoint is stored after this(service) runs, because the delegated constructor call
         // must come first.
         super.cachedEndpoint = endpointURL;
    }

    /**
     * Falls back to a new Axis Service when none is given. Type mapping version 1.2 is set in
     * either case.
     */
    public BlocoXSoapStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
    }

    /**
     * Builds a fresh Call for each request and copies onto it whatever the stub has cached: the
     * session flag, credentials, endpoint, timeout, port name and custom properties. Because the
     * copy is made on every request, settings changed on the stub apply to later calls.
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
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            // Any failure while building the Call is wrapped as an AxisFault, which is a
            // RemoteException.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Shared path of all nine operations. It checks the endpoint, configures a Call for the chosen
     * operation, sends the single argument and returns the reply as a string.
     */
    private java.lang.String invoke(int operacao, java.lang.Object parametro) throws java.rmi.RemoteException {
        // Fails before any Call is built when no endpoint has been set.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[operacao]);
        _call.setUseSOAPAction(true);
        // The SOAPAction is the service namespace followed by the operation name, for example
        // ending in ListarArquivos.
        _call.setSOAPActionURI("http://webservices.sef.sc.gov.br/wsDfeSiv/" + _operations[operacao].getName());
        // No encoding style, no xsi:type attributes and no multi-ref elements, as literal use
        // requires.
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://webservices.sef.sc.gov.br/wsDfeSiv/", _operations[operacao].getName()));

        // Headers and attachments set on the stub are added before sending; attachments in the
        // reply are read only after a non-fault response.
        setRequestHeaders(_call);
        setAttachments(_call);
        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {parametro});

        // Axis can hand back a fault as the response object instead of throwing it, so it is
        // rethrown here.
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        extractAttachments(_call);
        try {
            return (java.lang.String) _resp;
        } catch (java.lang.Exception _exception) {
            // If the response is not a String, the cast fails and Axis converts the value to
            // String instead.
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp, java.lang.String.class);
        }
    }

    public java.lang.String transmitirArquivo(byte[] pXmlCompactado) throws java.rmi.RemoteException {
        return invoke(0, pXmlCompactado);
    }

    public java.lang.String consultarProcessamentoArquivo(java.lang.String pXml) throws java.rmi.RemoteException {
        return invoke(1, pXml);
    }

    public java.lang.String downloadArquivo(java.lang.String pXml) throws java.rmi.RemoteException {
        return invoke(2, pXml);
    }

    public java.lang.String cancelarArquivo(java.lang.String pXml) throws java.rmi.RemoteException {
        return invoke(3, pXml);
    }

    public java.lang.String reprocessarArquivo(java.lang.String pXml) throws java.rmi.RemoteException {
        return invoke(4, pXml);
    }

    public java.lang.String consultarPendenciasDesenvolvedorPafEcf(java.lang.String pXml) throws java.rmi.RemoteException {
        return invoke(5, pXml);
    }

    public java.lang.String consultarPendenciasContribuinte(java.lang.String pXml) throws java.rmi.RemoteException {
        return invoke(6, pXml);
    }

    public java.lang.String listarArquivos(java.lang.String pXml) throws java.rmi.RemoteException {
        return invoke(7, pXml);
    }

    public java.lang.String consultarHistoricoArquivo(java.lang.String pXml) throws java.rmi.RemoteException {
        return invoke(8, pXml);
    }

}
