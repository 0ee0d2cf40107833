<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" session="false" trimDirectiveWhitespaces="true"
	import="br.com.brivavel.sped.factory.transacao.TransactionFactory" %>
<%-- Protocolo do PDV: responde.jsp?acao=...&mensagem=campo1|campo2|... --%>
<%= TransactionFactory.getInstance().execute(request.getParameter("acao"), request.getParameter("mensagem"), request.getRemoteAddr()).getReturn() %>
