/*
 * Builds a fixed-width fiscal movement file for one store (loja) and one PDV over a date range,
 * writing each record through the Saida superclass print methods. Movement data (daily totals, tax
 * totals, receipts, items, payments) is read from con, while store and developer registration
 * comes from conDataBsp. Callers set loja, pdv, data, datafim and optionally imprimeItem before
 * print() or run(). print() normalizes both dates and calls printDia, which emits R01, R02 and R03
 * from the first total_dia row, then R04, optional R05 and R07; the later sections reuse the
 * header fields captured for R01. run() lets the export execute on its own thread and closes the
 * output afterwards.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.desenvolvedor.Desenvolvedor;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;
import br.com.brivavel.visualstore.log.movimentacoes.R02Data;
import br.com.brivavel.visualstore.log.movimentacoes.R03Data;
import br.com.brivavel.visualstore.log.movimentacoes.R07Data;

import java.io.IOException;
import java.util.Date;

public class MovimentacoesR1R4 extends Saida 
		implements Runnable {
	
	/**
	 * Connection used for every movement query and for the total_dia update in acertarValores.
	 */
	private Conexao con = new Conexao();
	/**
	 * Connection used only to load the store (Lojas) and the developer (Desenvolvedor) data for
	 * R01.
	 */
	private Conexao conDataBsp = new Conexao();
	
	private int loja = 0;
	private short pdv = 0;
	/**
	 * Set when the object is built and only exposed through getDataCriacao; the export itself
	 * never reads it.
	 */
	private Date dataCriacao = new Date();
	
	private Date data = null;
	private Date datafim = null;
	
	/**
	 * Cleared the first time the Clientes lookup in getNomeClienteByCpf throws, so that table is
	 * not queried again for the rest of this object's life.
	 */
	private boolean tabelacliente = true;
	/**
	 * When false, printDia skips the R05 item section entirely.
	 */
	private boolean imprimeItem = true;
	
	public MovimentacoesR1R4(Conexao con, Conexao conDataBsp) {
		this.con.setConexao(con);
		this.conDataBsp.setConexao(conDataBsp);
	}
	
	public void print() throws IOException {
		// Both bounds are rebuilt through UtilDate.getMontaDateHora with the same fixed reference
		// date before any query uses them, so setData and setDatafim must be called first.
		data = UtilDate.getMontaDateHora(data, UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		datafim = UtilDate.getMontaDateHora(datafim, UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		
		this.printDia();
		
		// The check runs after every section has been written, so it only fails when all of them
		// produced nothing; a range with receipts but no total_dia row still passes.
		if (super.isEmpty())
			throw new RuntimeException("Sem movimentação");
	}
	
	private String gettotcupomindex(Conexao con) {
		// Adds a SQL Server table hint only for that database type; other databases get an empty
		// string, so the same query text runs on both.
		if (con.getTipoConexao() == EnmBancoDadosTipo.MSSQLSERVER.getTipo())
			return  " With (Index(IX_TOTAL_CUPOM_NSUINICIAL)) "; 
		else
			return ""; 
	}

	private String getitemdescontoindex(Conexao con) {
		if (con.getTipoConexao() == EnmBancoDadosTipo.MSSQLSERVER.getTipo())
			return  " With (Index(IX_item_desconto_evt)) "; 
		else
			return ""; 
	}

	private String getitemvendaindex(Conexao con) {
		if (con.getTipoConexao() == EnmBancoDadosTipo.MSSQLSERVER.getTipo())
			return  " With (Index(ix_item_venda_evt))  "; 
		else
			return ""; 

	}
	
	/**
	 * Emits each record group in a fixed order, because R04, R05 and R07 reuse the header fields
	 * (manufacture number, additional MF, model, user order) that are captured from the first
	 * total_dia row.
	 */
	private void printDia() throws IOException {
		Sistema.log.write("Inicio:");
		Sistema.log.write("Loja: " + this.loja + " pdv: " 
							+ this.pdv + "Tempo: " + 
							UtilDate.format(UtilDate.now(), "hh:mm:ss"));
		
		// Runs before total_dia is read, so rows stored with NroOrdemUsuario 0 are read back as 1
		// and print "01" in the headers.
		acertarValores();
		
		SQLCreator sql = new SQLCreator("total_dia");
		sql.addCampo("*");		
		sql.addCampo("loja", this.con.toString(loja), true);
		sql.addCampo("num_pdv", this.con.toString(this.pdv), true);
		sql.addCampo("data", this.con.toString(data), true, ">=" );
		sql.addCampo("data", this.con.toString(this.datafim), true, "<=");
		sql.addSort("data", true);

		// Sorted by date ascending, and only the first row is read (if, not while), so R01 to R03
		// describe the earliest day in the range.
		IRecordSet rst = con.getRecordSet(sql.getSelect());
		
		// The header fields start empty and stay empty when no total_dia row exists; the later
		// sections still run and print them as they are.
		String mfadicional = "";
		String modeloecf = "";
		String numerousuario = "";
		String numerodefabricacao = "";
		
		if (rst.next()) {
			/*
			 * INICIO EMISSAO R01
			 */
			mfadicional = formatatexto(rst.getString("mfadicional"), 1);
			// Trimmed, then cut or right-padded to 20 characters by formatatexto.
			modeloecf = formatatexto(rst.getString("modeloecflido").trim(), 20);
			// A value of 1 becomes "01".
			numerousuario = Funcoes.format(rst.getInt("NroOrdemUsuario"), "00");
			numerodefabricacao = rst.getString("NUMERODEFABRICACAO");
			
			if (mfadicional.equals("")){
				mfadicional = " ";
			}
			
			/*
			 * EMISSAO R01
			 */
			
			super.print("R01");
			super.print(rst.getString("NUMERODEFABRICACAO"), 20);
			super.print(mfadicional);
			super.print(rst.getString("TIPOECFLIDO"), 7);
			super.print(rst.getString("MARCAECFLIDO"), 20);
			super.print(modeloecf);
			super.print(rst.getString("VERSAOSB"), 10);
			super.print(UtilDate.format(rst.getDate("DATAHORAGRAVSB"), "yyyyMMddHHmmss"));			
			super.print(Funcoes.format(0, "000")); /*
													 * ZEROS - 999 CAMPOS OPCIONAIS
													 */
			
			
			Lojas lojaInfo = new Lojas(this.conDataBsp, 999999);
			
			// A failed store load aborts the whole export with the store's own error message.
			if (!lojaInfo.editar(this.loja)) {
				throw new RuntimeException(lojaInfo.data.erros.getMensagem());
			}
			
			String inscEst = lojaInfo.data.getInscestadual();
			// Strips dots, slashes and hyphens, so "12.345/678-9" becomes "123456789".
			inscEst = inscEst.replaceAll("[./-]", "");   			
			String cnpjLoja = String.valueOf(lojaInfo.data.getCgc());

			super.print(cnpjLoja,  14);
			super.print(inscEst, 14);

			Desenvolvedor desenInfo = new Desenvolvedor(this.conDataBsp);
			if (!desenInfo.carregar()) {
				throw new RuntimeException(desenInfo.data.erros.getMensagem());
			}
			
			// The developer CNPJ comes from the total_dia row, while its state and municipal
			// registrations come from the Desenvolvedor record; all three are zero-padded to 14
			// digits.
			super.print(Funcoes.format(rst.getLong("CNPJDESENVOLVEDOR"), "00000000000000"));
			super.print(Funcoes.format(desenInfo.data.getInscestadual(), "00000000000000"));
			super.print(Funcoes.format(desenInfo.data.getInscmunicipal(), "00000000000000"));
			super.print(desenInfo.data.getRazaosocial(), 40);
			super.print(rst.getString("NOMEPAF"), 40);
			super.print(rst.getString("VERSAOPDV"), 10);
			super.print(rst.getString("MD5EXEC"), 32);
			// The period is taken from the normalized data and datafim, not from the row's own
			// date.
			super.print(UtilDate.format(this.data, "yyyyMMdd"));
			super.print(UtilDate.format(this.datafim, "yyyyMMdd"));
			super.print("0112");
			// R01 and R04/R05 end their lines with an explicit CRLF, while the record objects
			// below are written through println instead.
			super.print("\r\n");
			
			/*
			 * FIM R01
			 */
			R02Data data02 = new R02Data();
			data02.setNumeroFabricacao(numerodefabricacao);
			data02.setMfAdicional(mfadicional);
			data02.setModeloECFLido(rst.getString("modeloecflido"));
			data02.setNroOrdemUsuario(rst.getInt("NroOrdemUsuario"));
			data02.setNumReducao(rst.getInt("NUM_REDUCAO"));
			data02.setNumCupom(rst.getInt("NUM_CUPOM"));
			data02.setCro(rst.getInt("CRO"));
			data02.setData(rst.getDate("data"));
			data02.setDataEmissao(rst.getDate("dataEmissao"));
			data02.setVendaBruta(rst.getDouble("VENDA_BRUTA"));
			data02.setIncidenciaDescISSQN(' ');
			super.println(data02.toString());
			
			/*
			 * INICIO R03
			 */
			
			sql = new SQLCreator("IMPOSTO_DIA");		

			sql.addCampo("*");
			sql.addCampo("loja", this.con.toString(this.loja), true);
			sql.addCampo("num_pdv", this.con.toString(this.pdv), true);
			sql.addCampo("data", this.con.toString(data), true, ">=" );
			sql.addCampo("data", this.con.toString(this.datafim), true, "<=");
			sql.addSort("data", true);

			IRecordSet rst1 = this.con.getRecordSet(sql.getSelect());
			
			// A single R03Data instance is reused for every R03 line: the identification fields
			// are copied once from data02, and each line then overwrites only the value, code,
			// rate and tributacao.
			R03Data data03 = new R03Data();
			data03.setNumeroFabricacao(data02.getNumeroFabricacao());
			data03.setMfAdicional(data02.getMfAdicional());
			data03.setModeloECFLido(data02.getModeloECFLido());
			data03.setNroOrdemUsuario(data02.getNroOrdemUsuario());
			data03.setNumReducao(data02.getNumReducao());
			
			// One R03 line is written per IMPOSTO_DIA row in the range, in date order.
			while (rst1.next()) {
				
				data03.setValorAcumulado(rst1.getDouble("BASE_CALCULO"));
				data03.setCodImposto(rst1.getInt("COD_IMPOSTO"));
				data03.setPercAliquota(rst1.getDouble("ALIQUOTA"));
				data03.setTributacao(rst1.getString("TRIBUTACAO"));
				super.println(data03.toString());
			}
			
			rst1.close();
			
			
			sql = new SQLCreator("TOTAL_PAGAMENTOS");

			// Non-fiscal operations are summed as gross sale minus change, grouped per store, day
			// and PDV; only the first (earliest) group is printed, because the result is read with
			// if.
			sql.addCampo("SUM(VENDA_BRUTA - TROCO) AS OP_N_FISCAIS");
			// Takes LOJA and NUM_PDV from the total_dia row, which carries the same values as the
			// filters used to read it.
			sql.addCampo("LOJA", this.con.toString(rst.getInt("LOJA")), true);
			sql.addCampo("NUM_PDV", this.con.toString(rst.getInt("NUM_PDV")), true);
			sql.addCampo("DATA", this.con.toString(data), true, ">=");
			sql.addCampo("DATA", this.con.toString(this.datafim), true, "<=");
			sql.addGroupBy("LOJA, DATA, NUM_PDV");
			sql.addSort("DATA", true);

			IRecordSet rstOpNFiscais = this.con.getRecordSet(sql.getSelect());
			if (rstOpNFiscais.next()) {
				data03.setValorAcumulado(rstOpNFiscais.getDouble("OP_N_FISCAIS"));
				data03.setCodImposto(R03Data.COD_OPNF);
				data03.setPercAliquota(0.0);
				data03.setTributacao("OPNF");
				super.println(data03.toString());
			}
			rstOpNFiscais.close();
			
			// Each of the remaining totals becomes an extra R03 line only when it is positive,
			// with its own totalizer code and label; zero or negative amounts are left out.
			if (rst.getDouble("DESCONTOS") > 0) {
				data03.setValorAcumulado(rst.getDouble("DESCONTOS"));
				data03.setCodImposto(R03Data.COD_CANC_ICMS);
				data03.setPercAliquota(0.0);
				data03.setTributacao("DT");
				super.println(data03.toString());
			}
			
			if (rst.getDouble("DESCONTOSISSQN") > 0) {
				data03.setValorAcumulado(rst.getDouble("DESCONTOSISSQN"));
				data03.setCodImposto(R03Data.COD_DESC_ISSQN);
				data03.setPercAliquota(0.0);
				data03.setTributacao("DS");
				super.println(data03.toString());
			}
			
			if (rst.getDouble("ACRESCIMOSISSQN") > 0) {
				data03.setValorAcumulado(rst.getDouble("ACRESCIMOSISSQN"));
				data03.setCodImposto(R03Data.COD_ACRESC_ISSQN);
				data03.setPercAliquota(0.0);
				data03.setTributacao("AS");
				super.println(data03.toString());
			}
			if (rst.getDouble("CANCELAMENTOS") > 0) {
				data03.setValorAcumulado(rst.getDouble("CANCELAMENTOS"));
				data03.setCodImposto(R03Data.COD_CANC_ICMS);
				data03.setPercAliquota(0.0);
				data03.setTributacao("Can-T");
				super.println(data03.toString());
			}
			if (rst.getDouble("CANCELAMENTOSISSQN") > 0) {
				data03.setValorAcumulado(rst.getDouble("CANCELAMENTOSISSQN"));
				data03.setCodImposto(R03Data.COD_DESC_ISSQN);
				data03.setPercAliquota(0.0);
				data03.setTributacao("Can-S");
				super.println(data03.toString());				
			}
			
			/*
			 * FIM R03
			 */
		}
		
		Sistema.log.write("Termino R01-R04:");
		Sistema.log.write("Loja: " + this.loja + " pdv: " 
				+ this.pdv + "Tempo: " + 
				UtilDate.format(UtilDate.now(), "hh:mm:ss"));
		// The recordset variable is closed here and then reused for the R04 query.
		rst.close();
		
		
		
		/*
		 * INICIO R04
		 */
		
		sql = new SQLCreator("total_cupom");
		// Reads the receipt totals for the range, ordered by date, PDV and receipt number, so the
		// R04 lines follow that order.
		sql.addCampo("data");
		sql.addCampo("num_pdv");
		sql.addCampo("num_cupom");
		sql.addCampo("venda_bruta");
		sql.addCampo("descontos");
		sql.addCampo("descontoitem");
		sql.addCampo("cancelamentos");
		sql.addCampo("acrescimo");
		sql.addCampo("dataabertura");
		sql.addCampo("cpfcnpjcliente");
		sql.addCampo("cancelado");
		sql.addCampo("nroccf");
		sql.addCampo("tipoacrescimo");
		sql.addCampo("assina");
		sql.addCampo("NUMERODEFABRICACAO");

		sql.addCampo("loja", this.con.toString(this.loja), true);
		sql.addCampo("num_pdv", this.con.toString(this.pdv), true);
		sql.addCampo("data", this.con.toString(data), true, ">=" );
		sql.addCampo("data", this.con.toString(this.datafim), true, "<=");
		sql.addSort("data", true);
		sql.addSort("num_pdv", true);
		sql.addSort("num_cupom", true);

		rst = this.con.getRecordSet(sql.getSelect());
		
		while (rst.next()) {
			// The customer name is resolved for each receipt before its line starts; for receipts
			// without a customer document it comes back empty.
			String nomeCliente = getNomeClienteByCpf(rst.getLong("CPFCNPJCLIENTE"), 
													 this.loja, 
													 rst.getDate("data"), 
													 rst.getShort("NUM_PDV"), 
													 rst.getInt("NUM_CUPOM"));
			
			super.print("R04");
			super.print(numerodefabricacao, 20);
			super.print(mfadicional);
			super.print(modeloecf, 20);
			super.print(numerousuario);
			super.print(Funcoes.format(rst.getInt("nroccf"), "000000"));
			super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
			
			// If formatting the opening date throws, the receipt's own date is printed in its
			// place, so the field is never skipped.
			try {
			super.print(UtilDate.format(rst.getDate("dataabertura"), "yyyyMMdd"));
			} catch(Exception e) {
				super.print(UtilDate.format(rst.getDate("data"), "yyyyMMdd"));
			}
			
			double vlrCupomTotal = 0;
			
			double vlrCupomSubTotal = 0;
			
			vlrCupomTotal = rst.getDouble("venda_bruta");
			
			
			// A cancelled receipt with zero gross sale gets its total rebuilt from the deductions,
			// which forces the subtotal to 0. For example, cancellations of 12.50 give a total of
			// 12.50 and a subtotal of 0. Otherwise the subtotal is gross minus discounts,
			// cancellations and item discounts, so 100 − 5 − 0 − 2 = 93.
			if ((vlrCupomTotal == 0) && (rst.getInt("cancelado") != 0 )) {
				vlrCupomTotal = rst.getDouble("Descontos") +
									   rst.getDouble("Cancelamentos") +
									   rst.getDouble("DescontoItem");
				
				vlrCupomSubTotal = vlrCupomTotal 
									- rst.getDouble("Descontos")
									- rst.getDouble("Cancelamentos") 
									- rst.getDouble("DescontoItem");

			} else {
				vlrCupomSubTotal = rst.getDouble("venda_bruta")
									- rst.getDouble("Descontos")
									- rst.getDouble("Cancelamentos") 
									- rst.getDouble("DescontoItem");
			}
			
			// Amounts are scaled by 100 into cents before zero-padding: the total and subtotal
			// take 14 digits, and the discount and increment take 13 digits, each followed by "V".
			super.print(Funcoes.format((vlrCupomTotal * 100), "00000000000000"));
			
			super.print(Funcoes.format((rst.getDouble("descontos") * 100), "0000000000000"));
			super.print("V");
			super.print(Funcoes.format((rst.getDouble("acrescimo") * 100), "0000000000000"));
			super.print("V");
			
			super.print(Funcoes.format((vlrCupomSubTotal * 100), "00000000000000"));
			
			if (rst.getInt("cancelado") != 0)
				super.print("S");
			else
				super.print("N");
			
			super.print("0000000000000");
			
			
			// TipoAcrescimo 1 prints "A", 2 prints "D", and any other value prints a single space,
			// so the field width stays constant.
			switch (rst.getInt("TipoAcrescimo")) {
				case 1:
					super.print("A");
					break;
				case 2:
					super.print("D");
					break;
				default:
					super.print(" ");
			}
			
			
			super.print(nomeCliente, 40);
			// A receipt with no customer document has cpfcnpjcliente 0 and prints 14 zeros.
			super.print(Funcoes.format(rst.getLong("cpfcnpjcliente"), "00000000000000"));  
			super.print("\r\n");  
			}

		rst.close();
		
		Sistema.log.write("Terminio R04:");
		Sistema.log.write("Loja: " + this.loja + " pdv: " 
				+ this.pdv + "Tempo: " + 
				UtilDate.format(UtilDate.now(), "hh:mm:ss"));	

		
		if (isImprimeItem()) {
		
			/*
			 * INICIO R05
			 */		
			String strsql = "ITEM_VENDA ".concat(getitemvendaindex(this.con)).concat(" left join VW_ITEM_DESCONTO D ")
				.concat(" on item_venda.loja = d.loja and item_venda.data = d.data and item_venda.num_pdv = d.num_pdv and ")
				.concat(" item_venda.num_cupom = d.num_cupom and item_venda.sequencial = d.sequencial ")				
				.concat(" left join TOTAL_CUPOM t ").concat(gettotcupomindex(this.con))
					.concat(" on item_venda.data = t.data and item_venda.LOJA = t.LOJA and ITEM_VENDA.NUM_PDV = t.NUM_PDV and ITEM_VENDA.NSUINICIAL = t.NSU_INICIAL")
				.concat(" left join Produtos prd on item_venda.cod_interno = prd.produto_id ")
				.concat(" left join embalagem emb on item_venda.cod_interno = emb.produto_id and item_venda.sequencia = emb.sequencia ")
			;			
			
			sql = new SQLCreator(strsql);
			
			sql.addCampo("item_venda.data");
			sql.addCampo("item_venda.REGRACALCULO");
			sql.addCampo("item_venda.num_pdv");
			sql.addCampo("item_venda.num_cupom");							
			sql.addCampo("item_venda.sequencial");
			sql.addCampo("item_venda.cod_automacao");
			sql.addCampo("item_venda.NUMERODEFABRICACAO");
			sql.addCampo("item_venda.dig_automacao");
			sql.addCampo("item_venda.cod_interno");
			sql.addCampo("item_venda.sequencia");
			sql.addCampo("item_venda.quantidade");
			sql.addCampo("item_venda.preco_venda");
			sql.addCampo("item_venda.preco_total");
			sql.addCampo("item_venda.aliquota");
			// Combines the view's discount (0 when there is no matching row) with the item's own
			// discount; a negative result is written below as an increment.
			sql.addCampo("((case when d.desconto is null then 0 else d.desconto end) + item_venda.desconto) as desconto");
			sql.addCampo("item_venda.aliq_reducao");
			sql.addCampo("item_venda.perc_imposto");
			sql.addCampo("item_venda.cancelado");
			sql.addCampo("item_venda.nroccf");
			sql.addCampo("t.NROCCF AS ccf");
			sql.addCampo("item_venda.assina");
			sql.addCampo("item_venda.tributacao");
			sql.addCampo("prd.produto_id as produto_id");
			sql.addCampo("prd.descricao_completa as desc_produto");
			sql.addCampo("prd.FABRICACAO_PROPRIA");
			sql.addCampo("emb.descricao as desc_embalagem");

			sql.addCampo("item_venda.data", this.con.toString(data), true, ">=" );
			sql.addCampo("item_venda.data", this.con.toString(this.datafim), true, "<=");
			sql.addCampo("item_venda.num_pdv", this.con.toString(this.pdv), true);
			sql.addCampo("item_venda.loja", this.con.toString(this.loja), true);

			sql.addSort("item_venda.data", true);
			sql.addSort("item_venda.num_pdv", true);
			sql.addSort("item_venda.num_cupom", true);
			sql.addSort("item_venda.sequencial", true);

			// The complete SELECT is logged before it is executed.
			Sistema.log.write(sql.getSelect());
			rst = this.con.getRecordSet(sql.getSelect());

			Sistema.log.write("Inicio R05: Loja: " + this.loja + " pdv: " 
								+ this.pdv + "Tempo: " + 
								UtilDate.format(UtilDate.now(), "hh:mm:ss"));
			boolean producaopropria = false;
			
			// One R05 line is written per item in date, PDV, receipt and sequence order.
			while (rst.next()) {
				String tipoImposto = "";			
				String descproduto;
				String embproduto;
				
				// Items whose cod_automacao equals 999999999 are skipped and produce no R05 line.
				if (rst.getLong("cod_automacao") == 999999999)
					continue;
				
				// When the product join matched, the registered description, packaging and
				// own-production flag are used. Otherwise a fixed description, unit "un" and
				// third-party production are printed.
				if (rst.getDouble("cod_interno") == rst.getDouble("produto_id")) {
					descproduto = rst.getString("desc_produto");
					embproduto = rst.getString("desc_embalagem");
					producaopropria = rst.getBoolean("FABRICACAO_PROPRIA");
				}
				else {
					descproduto = "produto nao cadastrado";
					embproduto = "un";
					producaopropria = false;
				}
				
				super.print("R05");
				super.print(numerodefabricacao, 20);
				super.print(mfadicional);
				super.print(modeloecf, 20);
				super.print(numerousuario);
				// num_cupom
				super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
				super.print(Funcoes.format(rst.getInt("ccf"), "000000"));
				super.print(Funcoes.format(rst.getInt("sequencial"),"000"));
				// The barcode digit is appended as the last digit: 789123 with digit 4 gives
				// 7891234. The result is zero-padded to 13 digits and then space-padded to 14 by
				// formatatexto.
				super.print(formatatexto(Funcoes.format((rst.getLong("cod_automacao") * 10) + rst.getInt("dig_automacao"), "0000000000000"),14));
				super.print(descproduto, 100);
				// Quantity is written in thousandths, so 1.5 becomes "0001500".
				super.print(Funcoes.format((rst.getDouble("quantidade") * 1000), "0000000"));
				super.print(embproduto, 3);
				super.print(Funcoes.format((rst.getDouble("preco_venda") * 100), "00000000"));
				
				// A zero or positive discount fills the discount field and leaves the increment
				// field at zeros. A negative value goes, as an absolute amount, into the increment
				// field instead: -0.30 prints "00000000" then "00000030".
				if (rst.getDouble("desconto") >= 0) {
					super.print(Funcoes.format((rst.getDouble("desconto") * 100), "00000000"));
					super.print("00000000");
				} else {
					super.print("00000000");
					super.print(Funcoes.format(Math.abs(rst.getDouble("desconto") * 100), "00000000"));
				}
				
				// Subtracting a negative discount adds it, so 10.00 with discount -0.30 yields a
				// net of 10.30 (printed as 1030 cents).
				double valorLiq = rst.getDouble("preco_total") - rst.getDouble("desconto");
				super.print(Funcoes.format(valorLiq * 100, "00000000000000"));
				
				tipoImposto = rst.getString("TRIBUTACAO").toUpperCase();
				if (!tipoImposto.trim().equals("")) {
					super.print(tipoImposto, 3);
					
					if (tipoImposto.contains("F") | tipoImposto.contains("I") | tipoImposto.contains("N")) {
						super.print(" ", 4);
					} else
						super.print(Funcoes.format(rst.getDouble("perc_imposto") * 100, "0000"));
				} else {
					super.print(tipoImposto, 7);
				}
				
				
				if (rst.getInt("cancelado") == 0)
					super.print("N");
				else
					super.print("S");
				
				super.print("0000000");
				
				super.print("0000000000000");
				super.print("0000000000000");
				
				// Only the first character of REGRACALCULO is kept.
				super.print(rst.getString("REGRACALCULO"), 1);
				
				if (producaopropria)
					super.print("P");
				else
					super.print("T");

				super.print("3");
				super.print("2");

				
				super.print("\r\n");  
				
			}
			
			rst.close();
			
			Sistema.log.write("Termino da R05:");
			Sistema.log.write("Loja: " + this.loja + " pdv: " 
								+ this.pdv + "Tempo: " + 
								UtilDate.format(UtilDate.now(), "hh:mm:ss"));			
			/*
			 * FIM R05
			 */
		}
		
		/*
		 * INICIO DA R07
		 */
		R07Data data07 = new R07Data();
		
		data07.setNumeroFabricacao(numerodefabricacao);
		data07.setMfAdicional(mfadicional);
		data07.setModeloECFLido(modeloecf);
		// The user order is parsed back from its formatted text, falling back to 0 when that text
		// is not an integer, for example when no total_dia row was found.
		data07.setNroOrdemUsuario(Funcoes.isInt(numerousuario) ? Integer.parseInt(numerousuario) : 0);
		
		// The first R07 pass covers payments of receipts not marked cancelled. The receipt's NSU
		// goes into the CCF field and GNF is 0, and for COD_FINALIZ 1 the receipt's change (TROCO)
		// is subtracted from the paid value.
		sql = new SQLCreator("FINALIZADORA_CUPOM fc "
				+ " INNER JOIN TOTAL_CUPOM tc "
				+ " ON fc.LOJA = tc.LOJA "
				+ " AND fc.DATA = tc.DATA "
				+ " AND fc.NUM_PDV = tc.NUM_PDV "
				+ " AND fc.EVENTO_CUPOM = tc.EVENTO_CUPOM "
				+ " AND fc.EVENTO_NSU = tc.EVENTO_NSU "
				+ " INNER JOIN FINALIZADORAS fin "
				+ " ON fc.COD_FINALIZ = fin.CODIGO"
		);

		sql.addCampo("fc.EVENTO_CUPOM");
		sql.addCampo("fc.NSU");
		sql.addCampo("fin.DESCRICAO");
		sql.addCampo("CASE WHEN fc.COD_FINALIZ = 1 THEN fc.VALOR - tc.TROCO ELSE fc.VALOR END AS VALOR");
		sql.addCampo("fc.LOJA", this.con.toString(this.loja), true);
		sql.addCampo("fc.NUM_PDV", this.con.toString(this.pdv), true);
		sql.addCampo("fc.DATA", this.con.toString(data), true, ">=" );
		sql.addCampo("fc.DATA", this.con.toString(this.datafim), true, "<=");
		sql.addCampo("tc.CANCELADO", this.con.toString(0), true);
		sql.addSort("fc.DATA", true);
		
		IRecordSet rstR07 = this.con.getRecordSet(sql.getSelect());
		
		while (rstR07.next()) {
			
			data07.setCoo(rstR07.getInt("EVENTO_CUPOM"));
			data07.setCcf(rstR07.getInt("NSU"));
			data07.setGnf(0);
			data07.setMeioPagamento(rstR07.getString("DESCRICAO"));
			data07.setValorPago(rstR07.getDouble("VALOR"));
			super.println(data07.toString());
		}
		
		rstR07.close();
		
		// The second R07 pass covers payments tied to PAGAMENTOS events. The inner grouping
		// collapses each event to one row through MIN, so a payment is not repeated per detail
		// line, and rows with VALOR06 equal to 250 are excluded. TOTAL_PAGAMENTOS supplies the
		// change, and here the NSU goes into the GNF field with CCF 0.
		sql = new SQLCreator("FINALIZADORA_CUPOM fc "
				+ " INNER JOIN  "
				+ " (select min(LOJA) AS LOJA, min(DATA) AS DATA, min(NUM_PDV) AS NUM_PDV, "
				+ " min(EVENTO_CUPOM) AS EVENTO_CUPOM, min(EVENTO_NSU) AS EVENTO_NSU, min(CANCELADO) AS CANCELADO "
				+ " FROM PAGAMENTOS "
				+ " WHERE LOJA = " + this.con.toString(loja)
				+ " AND DATA >= " + this.con.toString(data)
				+ " AND DATA <= " + this.con.toString(this.datafim)  
				+ " AND NUM_PDV = " + this.con.toString(this.pdv)  
				+ " AND VALOR06 <> 250"
				+ " GROUP BY LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU) p "
				+ " ON fc.LOJA = p.LOJA "
				+ " AND fc.DATA = p.DATA "
				+ " AND fc.NUM_PDV = p.NUM_PDV "
				+ " AND fc.EVENTO_CUPOM = p.EVENTO_CUPOM "
				+ " AND fc.EVENTO_NSU = p.EVENTO_NSU "
				+ " INNER JOIN TOTAL_PAGAMENTOS tp "
				+ " ON tp.LOJA = p.LOJA "
				+ " AND tp.DATA = p.DATA "
				+ " AND tp.NUM_PDV = p.NUM_PDV "
				+ " AND tp.EVENTO_CUPOM = p.EVENTO_CUPOM "
				+ " AND tp.EVENTO_NSU = p.EVENTO_NSU "
				+ " INNER JOIN FINALIZADORAS fin "
				+ " ON fc.COD_FINALIZ = fin.CODIGO"
		);
		
		sql.addCampo("fc.EVENTO_CUPOM");
		sql.addCampo("fc.NSU");
		sql.addCampo("fin.DESCRICAO");
		sql.addCampo("CASE WHEN fc.COD_FINALIZ = 1 THEN fc.VALOR - tp.TROCO ELSE fc.VALOR END AS VALOR");
		sql.addCampo("fc.LOJA", this.con.toString(this.loja), true);
		sql.addCampo("fc.NUM_PDV", this.con.toString(this.pdv), true);
		sql.addCampo("fc.DATA", this.con.toString(data), true, ">=" );
		sql.addCampo("fc.DATA", this.con.toString(this.datafim), true, "<=");
		// p.CANCELADO is the minimum over the event's rows, so an event is kept only when at least
		// one of its rows has CANCELADO 0.
		sql.addCampo("p.CANCELADO", this.con.toString(0), true);
		sql.addSort("fc.DATA", true);
		
		rstR07 = this.con.getRecordSet(sql.getSelect());
		
		while (rstR07.next()) {
			
			data07.setCoo(rstR07.getInt("EVENTO_CUPOM"));
			data07.setCcf(0);
			data07.setGnf(rstR07.getInt("NSU"));
			data07.setMeioPagamento(rstR07.getString("DESCRICAO"));
			data07.setValorPago(rstR07.getDouble("VALOR"));
			super.println(data07.toString());
		}
		rstR07.close();
		
		/*
		 * FIM DA R07
		 */
		
		Sistema.log.write("Termino da R07:");
		Sistema.log.write("Loja: " + this.loja + " pdv: " 
							+ this.pdv + "Tempo: " + 
							UtilDate.format(UtilDate.now(), "hh:mm:ss"));	
	}

	
	/**
	 * Returns an empty name when the document is zero or negative, without querying anything.
	 * Otherwise it tries three sources in order: the GENERICO text record of subtype 3 for the
	 * receipt, then CLIENTE_CUPOM for the same receipt and document, then Clientes by CPF while
	 * tabelacliente is still true.
	 */
	private String getNomeClienteByCpf(long cpf,  int loja, Date data, short pdv, int numeroCupom) {
		
		String retorno = "";
		
		if (cpf <= 0)
			return retorno;
		
		SQLCreator sql = new SQLCreator("GENERICO");
		sql.addCampo("TEXTO");
		sql.addCampo("SUBTIPO", this.con.toString(3), true);
		sql.addCampo("LOJA", this.con.toString(loja), true);
		sql.addCampo("DATA", this.con.toString(data), true);
		sql.addCampo("NUMEROPDV", this.con.toString(pdv), true);
		sql.addCampo("NUMEROCUPOM", this.con.toString(numeroCupom), true);
		
		IRecordSet rst = this.con.getRecordSet(sql.getSelect());
		
		if (rst.next()) {
			String texto = rst.getString("TEXTO");
			try {
				// Keeps the second pipe-separated field, so "A|B|C" yields "B". Text without a
				// second field throws, and the catch turns that into an empty name.
				retorno = texto.split("[|]")[1];
			} catch (Exception e) {
				retorno = "";	
			}
			rst.close();
			// Once a GENERICO record is found its result is returned even when empty, and the
			// other tables are not consulted.
			return retorno;
		}
		rst.close();
		
		
		sql = new SQLCreator("CLIENTE_CUPOM");
		sql.addCampo("NOME");
		sql.addCampo("CPFCNPJ", this.con.toString(cpf), true);
		sql.addCampo("LOJA", this.con.toString(loja), true);
		sql.addCampo("DATA", this.con.toString(data), true);
		sql.addCampo("NUM_PDV", this.con.toString(pdv), true);
		sql.addCampo("NUM_CUPOM", this.con.toString(numeroCupom), true);
		
		rst = this.con.getRecordSet(sql.getSelect());
		
		if (rst.next()) {
			retorno = rst.getString("NOME");
			rst.close();
		} else {
			rst.close();
			if (this.tabelacliente) {
				 try {
					sql = new SQLCreator("Clientes");
					sql.addCampo("NOME");
					sql.addCampo("CPF", this.con.toString(cpf), true);
					
					rst = this.con.getRecordSet(sql.getSelect());
					
					if (rst.next())
						retorno = rst.getString("NOME");
					
					rst.close();
				 }	catch(Exception e) {
					 // Any failure of the Clientes query, for example when the table is absent,
					 // turns off this fallback for every later receipt.
					 this.tabelacliente = false;
				 }
			}
		}
		return retorno;
	}
	
	/**
	 * Cuts the text to fixedSize with Funcoes.mid and right-pads it with spaces, so ("ABC", 5)
	 * gives "ABC  " and a longer text is truncated.
	 */
	private String formatatexto(String text, int fixedSize) throws IOException {
		text = Funcoes.mid(text, 0, fixedSize);
		while (text.length() < fixedSize) {
			text = text + " ";
		}
		return text;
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


	public Date getDatafim() {
		return datafim;
	}


	public void setDatafim(Date datafim) {
		this.datafim = datafim;
	}
	
	public void setImprimeItem(boolean imprimeItem) {
		this.imprimeItem = imprimeItem;
	}

	public boolean isImprimeItem() {
		return this.imprimeItem;
	}
	
	/**
	 * Returns whether an evento row exists for this PDV and store on exactly the start date with
	 * tipoevento 2. It uses data as currently set, which is only normalized once print has run.
	 */
	public boolean checkMovtoZDia() {
		SQLCreator sql = new SQLCreator("evento");
		sql.addCampo("pdv", this.con.toString(this.pdv), true);
		sql.addCampo("loja", this.con.toString(this.loja), true);
		sql.addCampo("data", this.con.toString(this.data), true);
		sql.addCampo("tipoevento", this.con.toString(2), true);
		
		return sql.getExiste(this.con);
	}

	/**
	 * Only IOException is caught and printed. A RuntimeException from print, including the
	 * empty-output one, leaves run without reaching the close call.
	 */
	@Override
	public void run() {
		try {
			this.print();
			super.getOut().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Issues an UPDATE on total_dia for this store, PDV and range. The field added without the
	 * filter flag supplies the new value 1, and the flagged ones, including NroOrdemUsuario = 0,
	 * form the WHERE clause; rows already numbered are left untouched.
	 */
	private void acertarValores() {
		SQLCreator sql = new SQLCreator("total_dia");
		sql.addCampo("NroOrdemUsuario", this.con.toString(1));
		sql.addCampo("loja", this.con.toString(this.loja), true);
		sql.addCampo("num_pdv", this.con.toString(this.pdv), true);
		sql.addCampo("data", this.con.toString(this.data), true, ">=");
		sql.addCampo("data", this.con.toString(this.datafim), true, "<=");
		sql.addCampo("NroOrdemUsuario", this.con.toString(0), true);
					
		this.con.executeSQL(sql.getUpdate());
	}
	
	/**
	 * Returns whether finalizadora_det holds any row for this store, PDV, date and receipt number.
	 */
	private boolean isCanceladoFechado(Date data, int numCupom) {
		SQLCreator sql = new SQLCreator("finalizadora_det");
		sql.addCampo("*");
		sql.addCampo("loja", this.con.toString(this.loja), true);
		sql.addCampo("num_pdv", this.con.toString(this.pdv), true);
		sql.addCampo("data", this.con.toString(data), true);
		sql.addCampo("NUM_CUPOM", this.con.toString(numCupom), true);
		
		return sql.getExiste(this.con);
	}

	public Date getDataCriacao() {
		return dataCriacao;
	}
	
	/**
	 * Runs a one-day export for store 1 and PDV 1 with item lines disabled. Movement data comes
	 * from the log connection and registration data from the main one; print is called directly,
	 * so the output is not closed here.
	 */
	public static void main(String[] args) throws IOException  {	
		Application.ArquivoConf = "C:\\java\\eclipse\\VM_VisualStore_Adm.conf";
		
		MovimentacoesR1R4 obj = new MovimentacoesR1R4(Application.getInstance().getConexaoLog(), 
											 Application.getInstance().getConexaoPrincipal());
		
		obj.setLoja(1);
		obj.setPdv((short)1);
		obj.setData(UtilDate.strToDate("16/09/2016", "dd/MM/yyyy"));
		obj.setDatafim(UtilDate.strToDate("16/09/2016", "dd/MM/yyyy"));
		obj.setImprimeItem(false);
		
		obj.print();
	}
}
