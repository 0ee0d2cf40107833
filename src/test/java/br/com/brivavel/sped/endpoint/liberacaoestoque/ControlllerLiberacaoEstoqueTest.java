/*
 * Drives the stock-release controller against the INTEGRACAO database. Each request body is built
 * the way Spring MVC would build it, by having Jackson read a JSON string, and every reply is
 * checked by its situation and message. Rows of store 502 are deleted before and after each test,
 * so insert, update, search and delete see only what the test wrote. The request proxy gives the
 * controller its client address.
 */
package br.com.brivavel.sped.endpoint.liberacaoestoque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.liberacaoestoque.LiberacaoEstoqueDataAuxiliar;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.UtilDate;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * API de liberação de estoque: o controlador com os corpos JSON lidos e escritos pelo Jackson, como
 * no Spring MVC, sobre LIBERACAO_ESTOQUE da loja 502.
 */
public class ControlllerLiberacaoEstoqueTest {

	/**
	 * A store code of its own, so the cleanup deletes only this test's rows.
	 */
	private static final int LOJA = 502;
	private final ObjectMapper json = new ObjectMapper();
	private final ControlllerLiberacaoEstoque controller = new ControlllerLiberacaoEstoque();
	private final Conexao con = Application.getInstance().getNovaConexao("INTEGRACAO");
	/**
	 * Any method other than getRemoteAddr returns null. The test later expects this address, not
	 * the ip field of the body, in the stored row.
	 */
	private final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getRemoteAddr") ? "10.0.0.5" : null);
	/**
	 * Formatting and parsing with a day-only pattern cuts the time to midnight, so search and
	 * delete keys are whole days.
	 */
	private final Date hoje = UtilDate.strToDate(UtilDate.format(new Date(), "dd/MM/yyyy"), "dd/MM/yyyy");

	/**
	 * Runs both before and after each test, so a failed test leaves no rows for the next one.
	 */
	@Before
	@After
	public void limpa() {
		con.executeSQL("DELETE FROM LIBERACAO_ESTOQUE WHERE LOJA = " + con.toString(LOJA));
	}

	private LiberacaoEstoqueDataAuxiliar corpo(int loja, Date processo, Date liberacao) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		return json.readValue("{\"loja\":" + loja + ",\"dataProcesso\":\"" + f.format(processo) + "\",\"dataLiberacao\":\""
				+ f.format(liberacao) + "\",\"ip\":\"1.1.1.1\"}", LiberacaoEstoqueDataAuxiliar.class);
	}

	private static void ok(MensagemLiberacao m) {
		// The controller's message is the failure text, so a refused request shows its reason.
		assertEquals(m.getMensagem(), EnmSituacaoLiberacao.SITUACAO_OK, m.getSituacaoLiberacao());
	}

	private static void erro(MensagemLiberacao m, String mensagem) {
		assertEquals(EnmSituacaoLiberacao.SITUACAO_ERRO, m.getSituacaoLiberacao());
		// Only the start is compared, because some messages go on with details, such as the
		// deadline date after "deve ser transmitido antes de ".
		assertTrue(m.getMensagem(), m.getMensagem().startsWith(mensagem));
	}

	@Test
	public void incluiAlteraBuscaEExclui() throws Exception {
		// 34 hours after midnight is 10:00 tomorrow, which is always later than now.
		Date amanha = new Date(hoje.getTime() + 34 * 3600 * 1000L);
		// The processing time is 01:00 today. The second insert, at midnight of the same day, is
		// expected to be refused as a duplicate, so the key is the day.
		ok(controller.insert(corpo(LOJA, new Date(hoje.getTime() + 3600 * 1000L), amanha), request));
		erro(controller.insert(corpo(LOJA, hoje, amanha), request), "Liberação Estoque já cadastrado");

		Date depois = new Date(amanha.getTime() + 3600 * 1000L);
		// The update finds the row through the midnight date, even though it was inserted at
		// 01:00.
		ok(controller.update(corpo(LOJA, hoje, depois), request));
		LiberacaoEstoqueDataAuxiliar lida = controller.search(hoje, LOJA);
		assertEquals(depois, lida.getDataLiberacao());
		assertEquals("10.0.0.5", lida.getIp());
		String texto = json.writeValueAsString(lida);
		assertTrue(texto, texto.contains("\"dataLiberacao\":\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(depois) + "\""));
		assertTrue(json.writeValueAsString(controller.findAll()).contains("\"loja\":" + LOJA + ","));

		// After the delete, search returns null, and both a second delete and an update report not
		// found.
		ok(controller.delete(hoje, LOJA));
		assertNull(controller.search(hoje, LOJA));
		erro(controller.delete(hoje, LOJA), "Liberação Estoque não encontrado");
		erro(controller.update(corpo(LOJA, hoje, depois), request), "Liberação Estoque não encontrado");
	}

	@Test
	public void recusaDatasForaDaRegraEFaixaDeLoja() throws Exception {
		Date amanha = UtilDate.addDiasData(hoje, 1);
		// A release date of yesterday is refused.
		erro(controller.insert(corpo(LOJA, hoje, UtilDate.addDiasData(new Date(), -1)), request),
				"Data de liberação deve ser maior que a data atual");
		// prazo (dia 21 do mês seguinte ao do movimento) já vencido
		Date antigo = UtilDate.addDiasData(hoje, -100);
		// 100 days back falls at least three months earlier. For example, from day 15 of a month
		// it lands about three months back, so its deadline, the 21st of the next month, is
		// already past.
		erro(controller.insert(corpo(LOJA, antigo, amanha), request), "Este movimento deve ser transmitido antes de ");
		// 1000 is just above the accepted range of 1 to 999.
		erro(controller.insert(corpo(1000, hoje, amanha), request), "Liberação Estoque: LOJA deve estar entre 1 e 999");
		// None of the refused inserts left a row for the store.
		assertEquals(0, controller.findAll().stream().filter(l -> l.getLoja() == LOJA).count());
	}
}
