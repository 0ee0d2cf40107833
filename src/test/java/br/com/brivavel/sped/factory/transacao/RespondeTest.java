package br.com.brivavel.sped.factory.transacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.brivavel.generico.conexao.Application;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.UtilDate;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Protocolo do PDV como o responde.jsp o chama: TransactionFactory.execute(acao, mensagem, ip),
 * contando as exportações pendentes da loja 501 no banco.
 */
public class RespondeTest {

	private static final int LOJA = 501;
	private Conexao con = Application.getInstance().getNovaConexao("INTEGRACAO");

	@Before
	@After
	public void limpa() {
		con.executeSQL("DELETE FROM EXPORTACAO_FISCAL WHERE LOJA = " + con.toString(LOJA));
	}

	private void exporta(int tipo, int pdv, int situacao, int dia) {
		// The offset in days from 01/01/2020 keeps keys distinct within one PDV.
		Date data = UtilDate.addDiasData(UtilDate.strToDate("01/01/2020", "dd/MM/yyyy"), dia);
		// Key = store, three-digit PDV, ddMMyyyy: store 501, PDV 0, 02/01/2020 gives
		// 50100002012020.
		long chave = Long.parseLong(LOJA + String.format("%03d", pdv) + UtilDate.format(data, "ddMMyyyy"));
		assertEquals(1, con.executeSQL("INSERT INTO EXPORTACAO_FISCAL (CHAVE, LOJA, DATA, NUM_PDV, SITUACAO, TIPO_CADASTRO) VALUES ("
				+ con.toString(chave) + ", " + con.toString(LOJA) + ", " + con.toString(data) + ", " + con.toString(pdv) + ", "
				+ con.toString(situacao) + ", " + con.toString(tipo) + ")"));
	}

	private static String responde(String acao, String mensagem) {
		return TransactionFactory.getInstance().execute(acao, mensagem, "127.0.0.1").getReturn();
	}

	@Test
	public void respondeAcaoConformePendenciasEAcaoInvalida() {
		// With no pending rows the store gets code 0.
		assertTrue(responde("sped_geral_consultar", LOJA + "|1").startsWith("R|0|VERIFIQUE MENSAGEM| NO MONITOR|"));

		// estoque: 4 com erro ou a processar (aguardando e sucesso não contam) -> alerta de bloqueio
		for (int dia = 0; dia < 4; dia++) exporta(10, 0, dia % 2 == 0 ? 2 : 3, dia);
		exporta(10, 0, 0, 10);
		exporta(10, 0, 1, 11);
		// Mixed-case action name gets the same answer as the lower-case one.
		String r = responde("SPED_Geral_Consultar", LOJA + "|1");
		assertTrue(r, r.startsWith("R|1||| HÁ 4 ARQUIVOS COM INFORMAÇÕES@ DO ESTOQUE MENSAL") && r.contains("A PARTIR DA 5ª"));

		exporta(10, 0, 2, 12);
		assertTrue(responde("sped_geral_consultar", LOJA + "|1").startsWith("R|3||| HÁ 5 ARQUIVOS COM INFORMAÇÕES@ DO ESTOQUE"));

		// Redução Z acima de 10 pendentes no PDV 1 passa à frente do estoque
		for (int dia = 0; dia < 11; dia++) exporta(11, 1, 3, dia);
		// A Redução Z on PDV 2 is not added to the 11 pending on PDV 1.
		exporta(11, 2, 3, 0);
		r = responde("sped_geral_consultar", LOJA + "|1");
		assertTrue(r, r.startsWith("R|3||| HÁ 11  ARQUIVOS COM INFORMAÇÕES@ DA REDUÇÃO Z"));

		assertEquals("R|1|Erro interno|Ação inválida. sped_nao_existe|", responde("sped_nao_existe", LOJA + "|1"));
	}

	/** Um pedido sem acao falha, mas devolve a transação: 31 deles não esgotam as 30 do conjunto. */
	@Test
	public void pedidosSemAcaoNaoEsgotamAsTransacoes() {
		// 31 calls, i from 0 to 30 inclusive: one more than the 30 transactions.
		for (int i = 0; i <= 30; i++) {
			try {
				// The NullPointerException from a null action is swallowed; only the returned
				// transaction matters here.
				responde(null, LOJA + "|1");
			} catch (NullPointerException e) {}
		}
		assertEquals("R|1|Erro interno|Ação inválida. sped_nao_existe|", responde("sped_nao_existe", LOJA + "|1"));
	}
}
