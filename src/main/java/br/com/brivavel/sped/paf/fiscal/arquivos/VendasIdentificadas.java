/*
 * Writes a fixed-width text report of sales identified by customer CPF/CNPJ into the inherited
 * Saida output, one record per line ending in CRLF. The caller sets store, PDV, date range and
 * laudo, and optionally a single CPF/CNPJ, then calls print or run. print writes records in this
 * order: Z1 with the store's identity from Lojas, Z2 with the developer's identity, and Z3 with
 * the PAF name and version from the log database. It then writes one Z4 per customer with net
 * sales, and a closing Z9 that carries the Z4 count. Registration lookups use conDataBsp, and
 * every sales query goes through conLog.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.desenvolvedor.Desenvolvedor;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;

import java.io.IOException;
import java.util.Date;

public class VendasIdentificadas extends Saida implements Runnable {

	private static final String QUEBRA_LINHA = "\r\n";

	/**
	 * The constructor hands the given connections to these two Conexao objects through setConexao.
	 * conDataBsp feeds the Lojas and Desenvolvedor lookups, and conLog is queried for total_dia,
	 * total_cupom and NOTA_MANUAL.
	 */
	private Conexao conDataBsp = new Conexao();
	private Conexao conLog = new Conexao();

	private int loja = 0;
	private short pdv = 0;
	private Date dataCriacao = new Date();
	private Date data = null;
	private Date datafim = null;
	/**
	 * Zero means no customer filter; any nonzero value limits both sales queries in printZ4Z9 to
	 * that one CPF/CNPJ.
	 */
	private long cpfCnpj = 0;
	private String laudo = "";

	public VendasIdentificadas(Conexao conDataBsp, Conexao conLog) {
		this.conDataBsp.setConexao(conDataBsp);
		this.conLog.setConexao(conLog);
	}

	public void print() throws Exception {

		// data and datafim must be set before print, because both are rebuilt here with
		// UtilDate.getMontaDateHora against a fixed 01/01/1970 value, and every later query and Z4
		// date field uses the rebuilt values.
		data = UtilDate.getMontaDateHora(data, UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		datafim = UtilDate.getMontaDateHora(datafim, UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));

		// Records reach the output in call order, so Z9 must stay last to hold the final Z4 count.
		printZ1();
		printZ2();
		printZ3();
		printZ4Z9();

		// This check runs only after every record has been attempted, so a failed lookup surfaces
		// as its own exception instead of this one.
		if (super.isEmpty())
			throw new RuntimeException("Sem movimentação");
	}

	// Identificação do Estabelecimento
	private void printZ1() throws IOException {
		String cnpj = "";
		String inscEst = "";
		String inscMuni = "";
		String razaoSocial = "";

		Lojas objLoja = new Lojas(this.conDataBsp, 999999);
		// When editar reports failure, the Lojas error message becomes a RuntimeException, and
		// nothing of Z1 is written.
		if (!objLoja.editar(loja)) {
			throw new RuntimeException(objLoja.data.erros.getMensagem());
		}
		// Dots, slashes and hyphens are stripped from both registrations, and the company name is
		// written without accents and in upper case.
		inscEst = objLoja.data.getInscestadual().replaceAll("[./-]", "");
		inscMuni = objLoja.data.getInscmunicipal().replaceAll("[./-]", "");
		razaoSocial = Funcoes.removerAcento(objLoja.data.getRazaosocial()).toUpperCase();
		// The CNPJ is zero-padded to 14 digits and then cut to 14 characters, so 1234567000189
		// becomes 01234567000189.
		cnpj = Funcoes.mid(Funcoes.format(objLoja.data.getCgc(), "00000000000000"), 0, 14);

		super.print("Z1");
		super.print(cnpj);
		// The numeric argument is the field width handed to Saida.print for each fixed-width
		// column.
		super.print(inscEst, 14);
		super.print(inscMuni, 14);
		super.print(razaoSocial, 50);

		super.print(QUEBRA_LINHA);
	}

	// Identificação do Desenvolvedor
	private void printZ2() throws IOException {
		Desenvolvedor desenInfo = new Desenvolvedor(this.conDataBsp);
		if (!desenInfo.carregar())
			throw new RuntimeException(desenInfo.data.erros.getMensagem());

		super.print("Z2");
		super.print(Funcoes.format(desenInfo.data.getCnpj(), "00000000000000"));
		super.print(desenInfo.data.getInscestadual(), 14);
		super.print(desenInfo.data.getInscmunicipal(), 14);
		super.print(Funcoes.removerAcento(desenInfo.data.getRazaosocial()).toUpperCase(), 50);

		super.print(QUEBRA_LINHA);
	}

	// Identificação da Versão Comercial do PAF-ECF
	private void printZ3() throws Exception {
		SQLCreator sql = new SQLCreator("total_dia");
		sql.addCampo("NOMEPAF");
		sql.addCampo("VERSAOPDV");

		// Z3 reads total_dia rows for this store and PDV and sorts them by data; only the first
		// returned row is used.
		sql.addCampo("loja", conLog.toString(loja), true);
		sql.addCampo("num_pdv", conLog.toString(pdv), true);

		// Both ends of the range are shifted back one day, so a 28/07 to 29/07 run searches 27/07
		// to 28/07.
		sql.addCampo("data", conLog.toString(UtilDate.addDiasData(data, -1)), true, ">=");
		sql.addCampo("data", conLog.toString(UtilDate.addDiasData(datafim, -1)), true, "<=");

		sql.addSort("data", true);

		IRecordSet rst = conLog.getRecordSet(sql.getSelect());
		// With no matching row, the record set is closed and an exception is thrown, so Z3 is
		// never written with empty fields.
		if (!rst.next()) {
			rst.close();
			throw new Exception("Registro não encontrado para linha Z3");
		}

		super.print("Z3");
		// The laudo is upper-cased and every "RN" is removed, so "rn0203" is written as "0203".
		super.print(this.laudo.toUpperCase().replace("RN", ""), 10);
		super.print(Funcoes.removerAcento(rst.getString("NOMEPAF")).toUpperCase(), 50);
		super.print(rst.getString("VERSAOPDV"), 10);

		super.print(QUEBRA_LINHA);

		rst.close();
	}

	// Vendas Identificadas (por CNPJ/CPF) Consolidadas
	private void printZ4Z9() throws Exception {
		int qtdZ4 = 0;
		// Total de vendas por cupom/nota
		SQLCreator sqlTotalCupom = new SQLCreator("total_cupom");

		// Total de vendas por nota manual
		SQLCreator sqlNotaManual = new SQLCreator("NOTA_MANUAL");

		if (cpfCnpj != 0) {
			sqlTotalCupom.addCampo("cpfcnpjcliente", conLog.toString(cpfCnpj), true);
			sqlNotaManual.addCampo("CLIENTE_CPF_CNPJ", conLog.toString(cpfCnpj), true);
		}

		// Net per coupon is venda_bruta + acrescimo - (descontos + descontoitem + cancelamentos),
		// summed per customer. Only coupons with cancelado = 0 and a nonzero customer, dated data
		// through datafim inclusive, are counted.
		sqlTotalCupom.addCampo("SUM(venda_bruta + acrescimo - (descontos + descontoitem + cancelamentos))",
				"venda_liquida");
		sqlTotalCupom.addCampo("cpfcnpjcliente");
		sqlTotalCupom.addCampo("loja", conLog.toString(loja), true);
		sqlTotalCupom.addCampo("num_pdv", conLog.toString(pdv), true);
		sqlTotalCupom.addCampo("data", conLog.toString(data), true, ">=");
		sqlTotalCupom.addCampo("data", conLog.toString(datafim), true, "<=");
		sqlTotalCupom.addCampo("cpfcnpjcliente", conLog.toString(0), true, "<>");
		sqlTotalCupom.addCampo("cancelado", conLog.toString(0), true);
		sqlTotalCupom.addGroupBy("cpfcnpjcliente");

		sqlNotaManual.addCampo("sum(VALORPRODUTOS + acrescimo - desconto)",
				"venda_liquida");
		// The column is aliased cpfcnpjcliente so that both SELECTs line up in the UNION ALL
		// below.
		sqlNotaManual.addCampo("CLIENTE_CPF_CNPJ", "cpfcnpjcliente");
		sqlNotaManual.addCampo("loja", conLog.toString(loja), true);
		sqlNotaManual.addCampo("situacao", conLog.toString(1), true);
		sqlNotaManual.addCampo("data", conLog.toString(data), true, ">=");
		// Manual notes use data < datafim + 1 day rather than <= datafim, and only notes with
		// situacao 1 are counted.
		sqlNotaManual.addCampo("data", conLog.toString(UtilDate.addDiasData(datafim, 1)), true,
				"<");
		sqlNotaManual.addCampo("CLIENTE_CPF_CNPJ", conLog.toString(0), true, "<>");
		sqlNotaManual.addGroupBy("CLIENTE_CPF_CNPJ");

		// Both grouped results are stacked and grouped again, so a customer found in both tables
		// gets one row; for example, 100.50 from coupons plus 20.00 from notes gives venda 120.50.
		IRecordSet rst = conLog.getRecordSet("SELECT SUM(venda_liquida) as venda, cpfcnpjcliente from ("
				+ sqlTotalCupom.getSelect() + " union all " + sqlNotaManual.getSelect() + ") tab group by cpfcnpjcliente");

		while (rst.next()) {
			super.print("Z4");
			super.print(Funcoes.mid(Funcoes.format(rst.getLong("cpfcnpjcliente"), "00000000000000"), 0, 14), 14);
			// The amount is written in cents as 14 digits, so 120.50 becomes 00000000012050.
			super.print(Funcoes.format(rst.getDouble("venda") * 100, "00000000000000"), 14);
			super.print(UtilDate.format(data, "yyyyMMdd"), 8);
			super.print(UtilDate.format(datafim, "yyyyMMdd"), 8);
			// The generation date and time are read from now for each row, so rows of one run can
			// differ by a second.
			super.print(UtilDate.format(UtilDate.now(), "yyyyMMdd"), 8);
			super.print(UtilDate.format(UtilDate.now(), "HHmmss"), 6);
			super.print(QUEBRA_LINHA);

			qtdZ4++;
		}
		rst.close();

		// Total de Registros
		Desenvolvedor desenInfo = new Desenvolvedor(this.conDataBsp);
		if (!desenInfo.carregar())
			throw new RuntimeException(desenInfo.data.erros.getMensagem());

		super.print("Z9");
		super.print(Funcoes.format(desenInfo.data.getCnpj(), "00000000000000"), 14);
		super.print(desenInfo.data.getInscestadual(), 14);
		// qtdZ4 counts the Z4 rows written above, in 6 digits; it is 0 when no customer matched.
		super.print(Funcoes.format(qtdZ4, "000000"), 6);
		super.print(QUEBRA_LINHA);
	}

	private void printEAD() {

	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public short getPdv() {
		return pdv;
	}

	public void setPdv(short pdv) {
		this.pdv = pdv;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getDataFim() {
		return this.datafim;
	}

	public void setDataFim(Date datafim) {
		this.datafim = datafim;
	}

	/**
	 * The output is closed only after print succeeds; on any exception, the stack trace is printed
	 * and the error is rethrown unchecked without closing it.
	 */
	@Override
	public void run() {
		try {
			this.print();
			this.getOut().close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	public void setLaudo(String laudo) {
		this.laudo = laudo;
	}

	public String getLaudo() {
		return laudo;
	}

	public Date getDataCriacao() {
		return dataCriacao;
	}

	public long getCpfcnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(long cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public static void main(String[] args) throws Exception {
		// Runs a sample report through console connections whose names are the class name, with
		// "BSP" appended for the registration database.
		VendasIdentificadas obj = new VendasIdentificadas(ConexaoConsole.getConexao(VendasIdentificadas.class.getCanonicalName() + "BSP"),
				ConexaoConsole.getConexao(VendasIdentificadas.class.getCanonicalName()));
		obj.setLoja(1);
		obj.setPdv((short) 1);
		obj.setData(UtilDate.strToDate("28/07/2010", "dd/MM/yyyy"));
		obj.setDataFim(UtilDate.strToDate("29/07/2010", "dd/MM/yyyy"));
		obj.setLaudo("0203");
		obj.print();
	}
}
