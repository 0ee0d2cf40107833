/*
 * Stand-in for the SEF-SC (Santa Catarina tax authority) Bloco X web services that the program
 * calls: Recepcao.asmx "Enviar" and "Consultar" (namespace http://tempuri.org/) and BlocoX.asmx
 * "ConsultarPendenciasContribuinte" (namespace http://webservices.sef.sc.gov.br/wsDfeSiv/).
 * A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) answering SOAP 1.1; it also works
 * as the HTTP proxy the JVM settings http.proxyHost/http.proxyPort point at, since it answers by
 * operation whatever host the request names.
 *
 * Enviar unzips the file, parses the XML and checks its enveloped XML-DSig signature (key from the
 * X509 certificate in KeyInfo); a bad file is refused at once (situation 2, receipt "Não gerado").
 * A good one is kept as <folder>/<receipt>.xml and answered with situation 0 and the receipt.
 * Consultar answers 0 while the file is younger than the processing delay, then 1, or 2 with the
 * errors found in the file's content. ConsultarPendenciasContribuinte checks the request's
 * signature and counts, for its IE, the kept files with errors (pendências) and still waiting
 * (avisos).
 *
 * Run: java stubs/sefaz/sefaz/ServidorSefaz.java <port> [folder] [delay seconds]
 */
package sefaz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServidorSefaz {
	private static final String NS_RECEPCAO = "http://tempuri.org/";
	private static final String NS_BLOCOX = "http://webservices.sef.sc.gov.br/wsDfeSiv/";

	private final HttpServer server;
	private final File pasta;
	private final long atrasoMs;
	private final AtomicLong sequencia = new AtomicLong(System.currentTimeMillis());

	public ServidorSefaz(int porta, File pasta, long atrasoMs) throws IOException {
		this.pasta = pasta;
		this.atrasoMs = atrasoMs;
		pasta.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/", this::atende);
		server.start();
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public void parar() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ServidorSefaz s = new ServidorSefaz(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "target/sefaz"),
				args.length > 2 ? Long.parseLong(args[2]) * 1000 : 0);
		System.out.println("SEF-SC stand-in on 127.0.0.1:" + s.getPorta() + ", files in " + s.pasta);
	}

	private void atende(HttpExchange ex) throws IOException {
		String resposta;
		int status = 200;
		try {
			Element operacao = primeiroFilho(primeiroFilho(parse(ex.getRequestBody().readAllBytes()).getDocumentElement(), "Body"), null);
			String nome = operacao.getLocalName();
			String resultado;
			if (nome.equals("Enviar")) {
				resultado = enviar(Base64.getMimeDecoder().decode(texto(operacao, "pXmlZipado")));
			} else if (nome.equals("Consultar")) {
				resultado = consultar(texto(operacao, "pRecibo"));
			} else if (nome.equals("ConsultarPendenciasContribuinte")) {
				resultado = pendencias(texto(operacao, "pXml"));
			} else {
				throw new IllegalArgumentException("Operação não atendida: " + nome);
			}
			String ns = operacao.getNamespaceURI() == null ? NS_RECEPCAO : operacao.getNamespaceURI();
			resposta = "<" + nome + "Response xmlns=\"" + ns + "\"><" + nome + "Result>" + escapa(resultado) + "</" + nome
					+ "Result></" + nome + "Response>";
		} catch (Exception e) {
			status = 500;
			resposta = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escapa(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] corpo = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ resposta + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, corpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(corpo);
		}
	}

	/** Recebe o arquivo zipado: recusa o que não abre ou não tem assinatura válida, guarda o resto. */
	private String enviar(byte[] zip) throws IOException {
		byte[] xml;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entrada = in.getNextEntry();
			if (entrada == null) {
				return resposta("Não gerado", 2, "Arquivo compactado vazio ou inválido.");
			}
			xml = in.readAllBytes();
		}
		Document doc;
		try {
			doc = parse(xml);
		} catch (Exception e) {
			return resposta("Não gerado", 2, "XML mal formado: " + e.getMessage());
		}
		String erroAssinatura = verificaAssinatura(doc);
		if (erroAssinatura != null) {
			return resposta("Não gerado", 2, erroAssinatura);
		}
		String raiz = doc.getDocumentElement().getLocalName();
		if (!raiz.equals("ReducaoZ") && !raiz.equals("Estoque")) {
			return resposta("Não gerado", 2, "Tipo de arquivo desconhecido: " + raiz + ".");
		}
		String recibo = String.valueOf(sequencia.incrementAndGet());
		Files.write(new File(pasta, recibo + ".xml").toPath(), xml);
		return resposta(recibo, 0, "Arquivo recebido com sucesso. Recibo: " + recibo);
	}

	/** Resultado do processamento do arquivo do recibo, calculado do arquivo guardado. */
	private String consultar(String recibo) throws Exception {
		File arquivo = new File(pasta, recibo.replaceAll("[^0-9]", "") + ".xml");
		if (recibo.isEmpty() || !arquivo.isFile()) {
			return resposta(recibo, 2, "Recibo " + recibo + " não encontrado.");
		}
		if (System.currentTimeMillis() - arquivo.lastModified() < atrasoMs) {
			return resposta(recibo, 0, "Arquivo aguardando processamento.");
		}
		List<String> erros = validaConteudo(parse(Files.readAllBytes(arquivo.toPath())));
		if (erros.isEmpty()) {
			return resposta(recibo, 1, "Arquivo processado com sucesso.");
		}
		return resposta(recibo, 2, String.join(" ", erros));
	}

	/** Pendências (arquivos com erro) e avisos (arquivos aguardando) da inscrição estadual. */
	private String pendencias(String pXml) throws Exception {
		Document doc = parse(pXml.getBytes(StandardCharsets.UTF_8));
		String erroAssinatura = verificaAssinatura(doc);
		String ie = textoQualquer(doc.getDocumentElement(), "IE");
		int pendencias = 0, avisos = 0;
		File[] arquivos = erroAssinatura == null ? pasta.listFiles((d, n) -> n.endsWith(".xml")) : new File[0];
		for (File f : arquivos) {
			Document recebido = parse(Files.readAllBytes(f.toPath()));
			if (!ie.equals(textoQualquer(recebido.getDocumentElement(), "Ie"))) {
				continue;
			}
			if (System.currentTimeMillis() - f.lastModified() < atrasoMs) {
				avisos++;
			} else if (!validaConteudo(recebido).isEmpty()) {
				pendencias++;
			}
		}
		int codigo = erroAssinatura == null ? 1 : 2;
		return "<Resposta Versao=\"1.0\"><SituacaoProcessamentoCodigo>" + codigo + "</SituacaoProcessamentoCodigo>"
				+ "<SituacaoProcessamentoDescricao>" + descricao(codigo) + "</SituacaoProcessamentoDescricao><Mensagem>"
				+ escapa(erroAssinatura == null ? "Consulta realizada com sucesso." : erroAssinatura) + "</Mensagem>"
				+ "<IE>" + escapa(ie) + "</IE><QuantidadePendencias>" + pendencias + "</QuantidadePendencias>"
				+ "<QuantidadeAvisos>" + avisos + "</QuantidadeAvisos></Resposta>";
	}

	/** Regras do leiaute conferidas no processamento. */
	private List<String> validaConteudo(Document doc) {
		List<String> erros = new ArrayList<String>();
		Element raiz = doc.getDocumentElement();
		if (!"1.0".equals(raiz.getAttribute("Versao"))) {
			erros.add("Versão do leiaute inválida: " + raiz.getAttribute("Versao") + ".");
		}
		String ie = textoQualquer(raiz, "Ie");
		if (!ie.matches("[0-9]{9}")) {
			erros.add("Inscrição estadual inválida: " + ie + ".");
		}
		String credenciamento = textoQualquer(raiz, "NumeroCredenciamento");
		if (!credenciamento.matches("[0-9]{15}") || credenciamento.matches("0+")) {
			erros.add("Número de credenciamento do PAF-ECF inválido: " + credenciamento + ".");
		}
		if (textoQualquer(raiz, "DataReferencia").isEmpty()) {
			erros.add("Data de referência não informada.");
		}
		NodeList totalizadores = raiz.getElementsByTagName("TotalizadorParcial");
		for (int i = 0; i < totalizadores.getLength(); i++) {
			Element t = (Element) totalizadores.item(i);
			NodeList liquidos = t.getElementsByTagName("ValorTotalLiquido");
			if (liquidos.getLength() == 0) {
				continue;
			}
			double soma = 0;
			for (int j = 0; j < liquidos.getLength(); j++) {
				soma += numero(liquidos.item(j).getTextContent());
			}
			double valor = numero(textoQualquer(t, "Valor"));
			if (!(Math.abs(valor - soma) <= 0.009)) {
				erros.add(String.format("Totalizador %s: valor %.2f difere da soma dos produtos %.2f.", textoQualquer(t, "Nome"), valor, soma));
			}
		}
		NodeList situacoes = raiz.getElementsByTagName("SituacaoEstoque");
		for (int i = 0; i < situacoes.getLength(); i++) {
			String s = situacoes.item(i).getTextContent();
			if (!s.equals("Positivo") && !s.equals("Negativo")) {
				erros.add("Situação de estoque inválida: " + s + ".");
			}
		}
		return erros;
	}

	/** null quando a assinatura envelopada do documento inteiro confere; senão o motivo. */
	private static String verificaAssinatura(Document doc) {
		NodeList assinaturas = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (assinaturas.getLength() == 0) {
			return "Arquivo sem assinatura digital.";
		}
		try {
			DOMValidateContext ctx = new DOMValidateContext(new SeletorX509(), assinaturas.item(0));
			XMLSignature assinatura = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
			Reference ref = (Reference) assinatura.getSignedInfo().getReferences().get(0);
			if (!"".equals(ref.getURI())) {
				return "A assinatura digital deve referenciar o documento inteiro.";
			}
			return assinatura.validate(ctx) ? null : "Assinatura digital inválida.";
		} catch (Exception e) {
			return "Assinatura digital inválida: " + e.getMessage();
		}
	}

	/** Chave pública do certificado X509 do KeyInfo, dentro da validade. */
	private static class SeletorX509 extends KeySelector {
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
				throws KeySelectorException {
			if (keyInfo != null) {
				for (Object item : keyInfo.getContent()) {
					if (item instanceof X509Data) {
						for (Object c : ((X509Data) item).getContent()) {
							if (c instanceof X509Certificate) {
								try {
									((X509Certificate) c).checkValidity();
								} catch (Exception e) {
									throw new KeySelectorException("Certificado fora da validade.");
								}
								final Key chave = ((X509Certificate) c).getPublicKey();
								return () -> chave;
							}
						}
					}
				}
			}
			throw new KeySelectorException("Certificado não encontrado no KeyInfo.");
		}
	}

	private static String resposta(String recibo, int codigo, String mensagem) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Resposta><Recibo>" + escapa(recibo) + "</Recibo><SituacaoProcessamentoCodigo>"
				+ codigo + "</SituacaoProcessamentoCodigo><SituacaoProcessamentoDescricao>" + descricao(codigo)
				+ "</SituacaoProcessamentoDescricao><Mensagem>" + escapa(mensagem) + "</Mensagem></Resposta>";
	}

	private static String descricao(int codigo) {
		return codigo == 0 ? "Aguardando processamento" : codigo == 1 ? "Processado com sucesso" : "Processado com erro";
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** Primeiro elemento filho (com o nome local dado, ou qualquer um). */
	private static Element primeiroFilho(Element pai, String nome) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (nome == null || nome.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Elemento " + (nome == null ? "da operação" : nome) + " não encontrado.");
	}

	private static String texto(Element pai, String nome) {
		return primeiroFilho(pai, nome).getTextContent().trim();
	}

	private static String textoQualquer(Element pai, String nome) {
		NodeList nl = pai.getElementsByTagNameNS("*", nome);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
	}

	private static double numero(String valor) {
		try {
			return Double.parseDouble(valor.trim().replace(".", "").replace(",", "."));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static String escapa(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
