/*
 * Writes a pipe-delimited fiscal file for one store and date range through the inherited Saida
 * print, one register per line ending in CRLF. print() first loads the store's header data, then
 * emits blocks 0, A, B, C, D, E, H and 9 in that order. Blocks 0 and C are filled from SQL queries
 * run on con, and the other blocks write fixed opening and closing lines. Each block counts its
 * own lines in contador, which print() folds into contadorGeral and resets between blocks, while
 * per-register counters such as contador0200 and contadorC020 feed block 9's 9900 lines. The
 * period and store must be set through setData, setDataFim and setLoja before print() or run(),
 * because every query and the header read them.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.io.IOException;
import java.util.Date;

/**
 * Extends Saida for the output stream and its print method, and implements Runnable so the export
 * can run on its own thread.
 */
public class AtoCotepe3505 extends Saida implements Runnable {
	
	/**
	 * Start of the period. It is printed in register 0000 and used as the inclusive lower bound of
	 * every date filter, and it stays null until setData is called.
	 */
	private Date data = null;
	/**
	 * End of the period. The item_venda and TOTAL_CUPOM queries compare with <= dataFim, while the
	 * Nota_Manual queries use < dataFim plus one day, so a Nota_Manual row from any time on the
	 * last day is included.
	 */
	private Date dataFim = null;
	/**
	 * Store code, used in every WHERE clause and by buscaDadosLoja; it is 0 until setLoja is
	 * called.
	 */
	private int loja = 0;
	/**
	 * Main connection. Every query in this class runs through it, including the 0200 query that
	 * renders some of its literals with conDataBsp.
	 */
	private Conexao con = new Conexao();
	/**
	 * Second connection. Only its toString is used, to render literals inside the 0200 query text.
	 */
	private Conexao conDataBsp = new Conexao();
	/**
	 * Store header values filled by buscaDadosLoja. They stay empty strings when no Lojas row
	 * matches, and registers 0000 and 0005 are still written with those empty fields.
	 */
	private String razaoSocial = "";
	private String cnpj = "";
	private String estado = "";
	private String IE = "";
	private String IM = "";
	private String cep = "";
	private String logradouro = "";
	private String bairro = "";
	private String telefone = "";
	
	/**
	 * Lines written so far in the current block. Each *_990 closing method counts its own line
	 * before printing this value, and print() adds it to contadorGeral and resets it to 0 after
	 * every block except the last.
	 */
	private int contador = 0;
	/**
	 * Per-register totals, raised alongside contador as each line is written and printed by block
	 * 9's 9900 lines. print() never resets them, so a second print() on the same object would
	 * report cumulative counts.
	 */
	private int contador0200 = 0;
	private int contadorC020 = 0;
	private int contadorC300 = 0;
	private int contadorC550 = 0;
	private int contadorC555 = 0;
	private int contadorC600 = 0;
	private int contadorC605 = 0;
	/**
	 * Counts the 9900 lines that raise it. The 9900 line for register 9900 itself prints this
	 * value plus 3.
	 */
	private int contador9900 = 0;
	/**
	 * Running sum of the line counts of completed blocks, read by printBloco_9_999 for the file
	 * total.
	 */
	private int contadorGeral = 0;
	
	/**
	 * Each field starts as a new Conexao and is given the passed connection through setConexao;
	 * the queries only use these fields, never the arguments.
	 */
	public AtoCotepe3505(Conexao con, Conexao conDataBsp) {
		this.con.setConexao(con);
		this.conDataBsp.setConexao(conDataBsp);
	}
	
	/**
	 * Writes the whole file in a fixed order. Block 9 must come last because its counts come from
	 * all the earlier blocks, and data, dataFim and loja must be set before the call.
	 */
	public void print() throws IOException {
		
		// Must run before the 0000 line, which prints the loaded store name, CNPJ, state and
		// registrations.
		this.buscaDadosLoja(loja);
		
		super.print("|0000|");
		super.print("LFPD|");
		super.print("1004|");
		super.print("|");
		super.print("|");
		super.print(UtilDate.format(data, "ddMMyyyy") + "|");
		super.print(UtilDate.format(dataFim, "ddMMyyyy") + "|");
		super.print("0|");
		super.print("0|");
		super.print(razaoSocial + "|");
		super.print(cnpj + "|");
		super.print("|"); //cpf
		super.print("|");
		super.print(estado + "|");
		super.print(IE + "|");
		super.print("3505708|");
		super.print(IM + "|");
		super.print("|");
		super.print("0|");
		super.print("\r\n");
		
		// Counts the 0000 line into block 0, so the 0990 total includes it. Example: with 3
		// products in 0200 the block holds 0000, 0001, 0005, 0020, 0100, three 0200 lines and
		// 0990, so 0990 prints 9.
		contador++;

		this.printBloco_0_001();
		this.printBloco_0_005();
		this.printBloco_0_020();
		this.printBloco_0_100();
		this.printBloco_0_200();
		this.printBloco_0_990();
		
		// Folds block 0's total into the file total and restarts the per-block count; each block
		// below repeats this pair. For blocks A, B, D, E and H the pair adds 2, for the opening
		// and closing lines.
		contadorGeral += contador;
		contador = 0;
		
		this.printBloco_A_001();
		this.printBloco_A_990();
		
		contadorGeral += contador;
		contador = 0;
		
		this.printBloco_B_001();
		this.printBloco_B_990();
		
		contadorGeral += contador;
		contador = 0;
		
		// Order within block C sets the layout: each C020 line is followed by its C300 items, then
		// C550 with C555, then C600 with C605, and C990 closes with the count of all of them.
		// Example: two notes of three items each and no receipts give 1 + 2 + 6 + 2 + 6 + 1 = 18.
		this.printBloco_C_001();
		this.printBloco_C_020();
		this.printBloco_C_550();
		this.printBloco_C_600();
		this.printBloco_C_990();
		
		contadorGeral += contador;
		contador = 0;
		
		this.printBloco_D_001();
		this.printBloco_D_990();

		contadorGeral += contador;
		contador = 0;
		
		this.printBloco_E_001();
		this.printBloco_E_990();
		
		contadorGeral += contador;
		contador = 0;
		
		this.printBloco_H_001();
		this.printBloco_H_990();

		contadorGeral += contador;
		contador = 0;
		
		// 9900 must come before 9990 and 9999, because both of those totals include the 9900 lines
		// already counted in contador.
		this.printBloco_9_001();
		this.printBloco_9_900();
		this.printBloco_9_990();
		this.printBloco_9_999();
		
		// Final fold; nothing in print() reads contadorGeral after this point.
		contadorGeral += contador;
	}

	/**
	 * Opening line of block 9, counted as its first line.
	 */
	private void printBloco_9_001() throws IOException {
		
		super.print("|9001|");
		super.print("0|");
		super.print("\r\n");
		
		contador++;
	}
	
	/**
	 * Writes one 9900 line per register type with that type's line count. Opening, closing and
	 * header registers get a fixed 1, and 0200, C020, C300, C550, C555, C600 and C605 get their
	 * counters. A line is written even when its count is 0. The list must stay in step with the
	 * registers print() emits.
	 */
	private void printBloco_9_900() throws IOException {
		
		super.print("|9900|");
		super.print("0000|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("0001|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("0005|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("0020|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("0100|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		// Taken from contador0200, so printBloco_0_200 must already have run; the count is 0 if no
		// product matched.
		super.print("0200|" + contador0200 + "|");
		super.print("\r\n");
		
		contador++;
		contador9900++;

		super.print("|9900|");
		super.print("0990|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;

		super.print("|9900|");
		super.print("A001|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("A990|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("B001|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("B990|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("C001|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		// This line and the five after it print the C-register totals gathered during block C.
		super.print("C020|" + contadorC020 + "|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("C300|" + contadorC300 + "|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("C550|" + contadorC550 + "|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("C555|" + contadorC555 + "|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("C600|" + contadorC600 + "|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("C605|" + contadorC605 + "|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("C990|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("D001|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("D990|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("E001|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("E990|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("H001|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("H990|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		super.print("9001|1|");
		super.print("\r\n");
		
		contador++;
		contador9900++;
		
		super.print("|9900|");
		// Prints contador9900 plus 3. The 26 lines above each raise contador9900, but this line
		// and the two after it do not, so the number is taken before those three are added.
		super.print("9900|" + (contador9900 + 3) + "|");
		super.print("\r\n");
		
		contador++;
		
		super.print("|9900|");
		super.print("9990|1|");
		super.print("\r\n");
		
		contador++;

		super.print("|9900|");
		super.print("9999|1|");
		super.print("\r\n");
		
		// contador is now 30: one 9001 line plus 29 lines of 9900.
		contador++;
	}
	
	/**
	 * Counts its own line first, then prints contador + 1. Traced through print(): contador is 30
	 * on entry, becomes 31, and 32 is written.
	 */
	private void printBloco_9_990() throws IOException {
		contador++;
		
		super.print("|9990|" + (contador + 1) + "|");
		super.print("\r\n");
	}
	
	/**
	 * Example: with contadorGeral at 50 and contador at 31 after 9990, 82 is written.
	 */
	private void printBloco_9_999() throws IOException {
		
		// At this point contadorGeral holds only the totals of blocks 0 through H, because print()
		// adds block 9's contador only after this method returns, so block 9's lines so far are
		// added from contador. The +1 is for this 9999 line itself.
		super.print("|9999|" + (contadorGeral + contador + 1) + "|");
		super.print("\r\n");
	}
	
	/**
	 * Opening line of block 0. It writes 0 where the A, B, D, E and H openings write 1.
	 */
	private void printBloco_0_001() throws IOException {		
		
		super.print("|0001|");
		super.print("0|");
		super.print("\r\n");
		
		contador++;
	}
	
	/**
	 * Store address and contact line built from buscaDadosLoja's fields. Only logradouro is
	 * trimmed and the other values go out as read, with fixed empty columns between them.
	 */
	private void printBloco_0_005() throws IOException {
		super.print("|0005|");
		super.print(razaoSocial + "|"); //Razao Social principal
		super.print(cep + "|");
		super.print(logradouro.trim() + "|");
		super.print("|");
		super.print("|");
		super.print(bairro + "|");
		super.print("|");
		super.print("|");
		super.print(telefone + "|");
		super.print("|");
		super.print("|");
		super.print("\r\n");
		
		contador++;
		
	}

	/**
	 * Fixed-content line; nothing in it depends on the store or the period.
	 */
	private void printBloco_0_020() throws IOException {
		super.print("|0020|");
		super.print("DF001|");
		super.print("DF001|");
		super.print("\r\n");
		
		contador++;
	}

	/**
	 * Fixed-content line with constant values, counted like any other block 0 line.
	 */
	private void printBloco_0_100() throws IOException {
		super.print("|0100|");
		super.print("SOFTHOUSE EXEMPLO|");
		super.print("|");
		super.print("12345678900|");
		super.print("00000|");
		super.print("|");
		super.print("|");
		super.print("|");
		super.print("|");
		super.print("|");
		super.print("|");
		super.print("|");
		super.print("|");
		super.print("|");
		super.print("|");
		super.print("suporte@softhouse.example|");
		super.print("\r\n");
		
		contador++;
	}

	/**
	 * Lists each product sold or entered in the period as code plus check digit and full
	 * description.
	 */
	private void printBloco_0_200() throws IOException {
		
		String sql = "";
		
		// The inner query unions the automation codes from non-cancelled item_venda rows and from
		// Nota_Manual items of the store, and UNION removes duplicates. The outer query returns
		// one row per matching automation code on embalagem sequence 1, and the inner join drops
		// products that have no imposto_loja row for the store. Literals come from both
		// connections' toString, but the whole text runs on con.
		sql = "select automacao.codigo_automacao, automacao.digito_automacao, produtos.descricao_completa, produtos.peso_variavel, embalagem.descricao, imposto_loja.Aliquota  from produtos " +
		 	  "inner join embalagem on " +
		 	  " produtos.Produto_ID = Embalagem.Produto_ID and Embalagem.Sequencia = 1 " +
		 	  " inner join automacao on " +
		 	  " embalagem.produto_id = automacao.produto_id and " +
		 	  " Embalagem.Sequencia = Automacao.seq_embalagem " +
		 	  " inner join imposto_loja on " +
		 	  " embalagem.produto_id = imposto_loja.produto_id and " +
		 	  " embalagem.sequencia = imposto_loja.sequencia and " +
		 	  " imposto_loja.loja = " + conDataBsp.toString(loja) +
		 	  " where automacao.codigo_automacao in ( " +
		 	  " select item_venda.cod_automacao as codproduto " + 
		 	  " From item_venda " +
		 	  " where item_venda.data >= " + con.toString(data) + 
		 	  " and item_venda.data <= " + con.toString(dataFim) + 
		 	  " and" +
		 	  " item_venda.loja = " + con.toString(loja) + 
		 	  " and item_venda.cancelado = 0 " +
		 	  " Union" +
		 	  " select nota_manual_prod.codigoproduto as codproduto" +
		 	  " from nota_manual_prod inner join nota_manual on" +
		 	  " nota_manual_prod.Codigo = nota_manual.Codigo" +
		 	  " where nota_manual.data >= " + conDataBsp.toString(data) +
		 	  " and nota_manual.data < " + conDataBsp.toString(UtilDate.addDiasData(dataFim, 1)) +
		 	  " and" +
		 	  " nota_manual.loja = " + conDataBsp.toString(loja) + ")" +
		 	  " order by automacao.codigo_automacao";
		 
		// Rows come back ordered by automation code, so the 0200 lines follow that order.
		IRecordSet rst = con.getRecordSet(sql);
		
		while(rst.next()) {
			super.print("|0200|");
			// Code and check digit are joined with no separator.
			super.print(rst.getString("codigo_automacao") + rst.getString("digito_automacao") + "|");
			super.print(rst.getString("descricao_completa") + "|");
			super.print("|");
			super.print("|");
			super.print("\r\n");
			
			contador++;
			contador0200++;
		}
		
		rst.close();
	}
	
	/**
	 * Counts the closing line before printing, so the printed total includes 0990 itself and the
	 * 0000 line counted in print(). Every *_990 method follows the same pattern.
	 */
	private void printBloco_0_990() throws IOException {
		
		contador++;
		
		super.print("|0990|");
		super.print(contador + "|");
		super.print("\r\n");	
	}
	
	/**
	 * Opening line written with 1 and followed by no detail lines, so A990 always prints 2.
	 */
	private void printBloco_A_001() throws IOException {
		
		super.print("|A001|");
		super.print("1|");
		super.print("\r\n");
		
		contador++;
	}
	
	/**
	 * contador is 1 here from A001, so 2 is printed; B990, D990, E990 and H990 follow the same
	 * trace.
	 */
	private void printBloco_A_990() throws IOException {
		
		contador++;
		
		super.print("|A990|");
		super.print(contador + "|");
		super.print("\r\n");	
	}
	
	private void printBloco_B_001() throws IOException {
		
		super.print("|B001|");
		super.print("1|");
		super.print("\r\n");
		
		contador++;
	}
	
	private void printBloco_B_990() throws IOException {
		
		contador++;
		
		super.print("|B990|");
		super.print(contador + "|");
		super.print("\r\n");	
	}
	
	/**
	 * Opening of block C written with 0; the detail registers from the queries below follow it.
	 */
	private void printBloco_C_001() throws IOException {
		
		super.print("|C001|");
		super.print("0|");
		super.print("\r\n");
		
		contador++;
	}

	/**
	 * Writes one C020 line per Nota_Manual note of the store in the period with Situacao 1, in two
	 * passes: TipoNota 0 or 3 first, then 1 or 4. The pass decides the first two fields and the
	 * tipo handed to printBloco_C_300 for the item lines.
	 */
	private void printBloco_C_020() throws IOException {
		
		String sql = "";
		
		//ENTRADAS
		sql = "Select C.Nota," +
			  "Min(C.CLIENTE_CODIGO) as CodigoCliente," +
			  "Min(C.Data) as Data, " +
			  "Sum(I.PrecoLiquido) as ValorProdutos," +
			  "min(C.VALORFINAL) as TotalDaNota, " +
			  "min(C.TIPONOTA) as TIPONOTA, " +
			  "min(NFE_CHAVE) as chaveNfe, " +
			  " sum(case when i.perc_aliquota > 0 then i.precoliquido else 0 end) as BaseCalculo, " +
			  "Sum(Case When I.Tipo_Aliquota = 'T' Then ((I.PrecoLiquido * I.Perc_Aliquota) / 100) Else 0 End) as ValorIcms " +
			  " From Nota_Manual C " +
			  "Inner Join Nota_Manual_Prod I on I.Codigo = C.Codigo " +
			  " Where C.Loja = " + con.toString(loja) +
			  "   And C.Data >= " + con.toString(data) +
			  " And C.Data < " + con.toString(UtilDate.addDiasData(dataFim, 1)) +
			  
			  "   And C.Situacao = 1 " +

			  "   And C.TipoNota IN (0, 3) " +
			  " Group By C.Loja,C.Nota " +
			 
			  " Order By C.Loja,C.Nota Asc ";
		
		// Grouping by store and note with MIN over the header columns collapses the
		// one-row-per-item join, because the header values repeat on every item row, while the
		// SUMs add over the items. Example: items of 40.00 at 18 percent of type T and 10.00 at 0
		// give ValorProdutos 50.00, BaseCalculo 40.00 and ValorIcms 7.20.
		IRecordSet rst = con.getRecordSet(sql);
		
		//Busca da tabela Nota_Manual (notas manuais)
		while(rst.next()) {
			super.print("|C020|");
			// The first pass writes 0 then 1 here; the second pass swaps them to 1 then 0.
			super.print("0|");
			super.print("1|");
			super.print(rst.getString("CodigoCliente") + "|");
			super.print("01|");
			super.print("00|");
			super.print("|");
			// Note number formatted with the pattern ##0000 in this register, while C550 prints it
			// unformatted.
			super.print(Funcoes.format(rst.getInt("Nota"), "##0000") + "|");
			// The same date fills both date fields.
			super.print(UtilDate.format(rst.getDate("Data"), "ddMMyyyy") + "|");
			super.print(UtilDate.format(rst.getDate("Data"), "ddMMyyyy") + "|");
			super.print("|");
			super.print(Funcoes.format(rst.getDouble("TotalDaNota"), "#########0.00") + "|");
			super.print("0|");
			super.print("|");
			super.print(Funcoes.format(rst.getDouble("ValorProdutos"), "#########0.00") + "|");
			super.print("1|");
			super.print("|");
			super.print("|");
			super.print("|");
			super.print(Funcoes.format(rst.getDouble("BaseCalculo"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("ValorIcms"), "#########0.00")+ "|");
			// Three trailing amounts are written as formatted zeros.
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print("|");
			super.print("\r\n");
			
			contador++;
			contadorC020++;
			
			// The item lines of this note come right after its C020 line, and tipo 0 selects the
			// first code of each pair in printBloco_C_300.
			this.printBloco_C_300(rst.getInt("Nota"), (short)0);
		}
		// Must close before rst is reassigned to the second query.
		rst.close();
		
		// Same query as above except that TipoNota is 1 or 4.
		sql = "Select C.Nota," +
			  "Min(C.CLIENTE_CODIGO) as CodigoCliente," +
			  "Min(C.Data) as Data, " +
			  "Sum(I.PrecoLiquido) as ValorProdutos," +
			  "min(C.VALORFINAL) as TotalDaNota, " +
			  "min(C.TIPONOTA) as TIPONOTA, " +
			  "min(NFE_CHAVE) as chaveNfe, " +
			  " sum(case when i.perc_aliquota > 0 then i.precoliquido else 0 end) as BaseCalculo, " +
			  "Sum(Case When I.Tipo_Aliquota = 'T' Then ((I.PrecoLiquido * I.Perc_Aliquota) / 100) Else 0 End) as ValorIcms " +
			  " From Nota_Manual C " +
			  "Inner Join Nota_Manual_Prod I on I.Codigo = C.Codigo " +
			  " Where C.Loja = " + con.toString(loja) +
			  "   And C.Data >= " + con.toString(data) +
			  " And C.Data < " + con.toString(UtilDate.addDiasData(dataFim, 1)) +
			  
			  "   And C.Situacao = 1 " +

			  "   And C.TipoNota IN (1, 4) " +
			  " Group By C.Loja,C.Nota " +
			 
			  " Order By C.Loja,C.Nota Asc ";
		
		rst = con.getRecordSet(sql);
		
		//Busca da tabela Nota_Manual (notas manuais)
		while(rst.next()) {
			super.print("|C020|");
			super.print("1|");
			super.print("0|");
			super.print(rst.getString("CodigoCliente") + "|");
			super.print("01|");
			super.print("00|");
			super.print("|");
			super.print(Funcoes.format(rst.getInt("Nota"), "##0000") + "|");
			super.print(UtilDate.format(rst.getDate("Data"), "ddMMyyyy") + "|");
			super.print(UtilDate.format(rst.getDate("Data"), "ddMMyyyy") + "|");
			super.print("|");
			super.print(Funcoes.format(rst.getDouble("TotalDaNota"), "#########0.00") + "|");
			super.print("0|");
			super.print("|");
			super.print(Funcoes.format(rst.getDouble("ValorProdutos"), "#########0.00") + "|");
			super.print("1|");
			super.print("|");
			super.print("|");
			super.print("|");
			super.print(Funcoes.format(rst.getDouble("BaseCalculo"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("ValorIcms"), "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print("|");
			super.print("\r\n");
			
			contador++;
			contadorC020++;
			
			// tipo 1 selects the second code of each pair for this note's items.
			this.printBloco_C_300(rst.getInt("Nota"), (short)1);
		}
		rst.close();
	}
	
	/**
	 * Writes this note's items, numbered from 1 within the note. Items are selected by note number
	 * and store only; the store goes in as a bound parameter and the note number is written into
	 * the text.
	 */
	private void printBloco_C_300(int numNota, short tipo) throws IOException {
		
		int sequencial = 1;

		String sql = "";
		
		// Quantidade multiplies quantity by units per box, so 2 boxes of 12 give 24.000.
		// BaseTributada and ValorIcms are nonzero only for Tipo_Aliquota T: 25.00 at 12 percent
		// gives 25.00 and 3.00. The two retained-tax columns are the constant 0.
		sql = "Select I.Cod_Automacao, I.Preco_Unitario,I.DESCPRODUTO,(I.Quantidade * I.QtdeCaixa) as Quantidade, E.Descricao as unidade," +
		 	  "(I.PrecoLiquido) as PrecoProduto, I.Dig_Automacao, I.Tipo_Aliquota, (Case When I.Tipo_Aliquota = 'T' Then I.PrecoLiquido Else 0 End) as BaseTributada," +
		 	  " (I.Perc_Aliquota) as AliquotaIcms, " +
		 	  " (Case When I.Tipo_Aliquota = 'T' Then ((I.PrecoLiquido * I.Perc_Aliquota) / 100) Else 0 End) as ValorIcms, " +
		 	  " 0 as BaseIcmsRetido,0 as ValorICMSRetido " +
		 	  " From Nota_Manual C " +
		 	  " Inner join Nota_Manual_Prod I on I.Codigo = C.Codigo" +
		 	  " Inner Join Embalagem E on E.Produto_Id = I.CodigoProduto And E.Sequencia = 1 " +
		 	  " Where C.Nota = " + con.toString(numNota) + " And C.Loja = ?" +
		 	  " Order By C.Loja,I.CodigoProduto Asc ";
		
		// loja fills the single ? in the statement.
		IRecordSet rst = con.getRecordSet(sql, loja);
		
		//Itens da nota manual
		while(rst.next()) {
			super.print("|C300|");
			super.print(sequencial + "|");
			super.print(rst.getString("Cod_Automacao") + rst.getString("Dig_Automacao") + "|");
			super.print(Funcoes.format(rst.getDouble("Preco_Unitario"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("Quantidade"), "#########0.000") + "|");
			super.print(rst.getString("unidade") + "|");
			super.print(Funcoes.format(rst.getDouble("PrecoProduto"), "#########0.00") + "|");
			super.print("|");
			super.print("0|");
			super.print("|");
			super.print("|");
			super.print("|");
			if(rst.getString("Tipo_Aliquota").equalsIgnoreCase("F")) {
				super.print("060|"); //CST
				if(tipo == 0) {
					super.print("1405|");
				} else {
					super.print("5405|");
				}
			} else if(rst.getString("Tipo_Aliquota").equalsIgnoreCase("S")) {
				super.print("000|"); 
				if(tipo == 0) {
					super.print("1102|");
				} else {
					super.print("5102|");
				}
			} else if(rst.getString("Tipo_Aliquota").equalsIgnoreCase("I")) {
				super.print("040|"); 
				if(tipo == 0) {
					super.print("1102|");
				} else {
					super.print("5102|");
				}
			} else if(rst.getString("Tipo_Aliquota").equalsIgnoreCase("N")) {
				super.print("041|"); 
				if(tipo == 0) {
					super.print("1102|");
				} else {
					super.print("5102|");
				}
			} else {
				super.print("000|"); 
				if(tipo == 0) {
					super.print("1102|");
				} else {
					super.print("5102|");
				}
			}
			// The base comes from the SQL column, which depends on Tipo_Aliquota being T and not
			// on the branch above.
			super.print(Funcoes.format(rst.getDouble("BaseTributada"), "#########0.00") + "|"); //Valor da Base de Calculo do ICMS
			// The rate uses the shorter pattern ##0.00.
			super.print(Funcoes.format(rst.getDouble("AliquotaIcms"), "##0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("ValorIcms"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("BaseIcmsRetido"), "#########0.00") + "|");
			super.print("|");
			super.print(Funcoes.format(rst.getDouble("ValorICMSRetido"), "#########0.00") + "|");
			super.print("|"); 
			super.print("|");
			super.print("|");
			super.print("|");
			super.print("\r\n");
				
			contador++;
			contadorC300++;
			
			// sequencial restarts at 1 on each call, so numbering is per note.
			sequencial++;
		}
		
		rst.close();
	}

/**
 * Makes the same two passes over the same notes as printBloco_C_020, but reads CLIENTE_CPF_CNPJ
 * and writes a shorter C550 line followed by its C555 items.
 */
private void printBloco_C_550() throws IOException {
		
		String sql = "";
		
		//ENTRADAS
		sql = "Select C.Nota," +
			  "Min(C.CLIENTE_CPF_CNPJ) as CodigoCliente," +
			  "Min(C.Data) as Data, " +
			  "Sum(I.PrecoLiquido) as ValorProdutos," +
			  "min(C.VALORFINAL) as TotalDaNota, " +
			  "min(C.TIPONOTA) as TIPONOTA, " +
			  "min(NFE_CHAVE) as chaveNfe, " +
			  " sum(case when i.perc_aliquota > 0 then i.precoliquido else 0 end) as BaseCalculo, " +
			  "Sum(Case When I.Tipo_Aliquota = 'T' Then ((I.PrecoLiquido * I.Perc_Aliquota) / 100) Else 0 End) as ValorIcms " +
			  " From Nota_Manual C " +
			  "Inner Join Nota_Manual_Prod I on I.Codigo = C.Codigo " +
			  " Where C.Loja = " + con.toString(loja) +
			  "   And C.Data >= " + con.toString(data) +
			  " And C.Data < " + con.toString(UtilDate.addDiasData(dataFim, 1)) +
			  
			  "   And C.Situacao = 1 " +

			  "   And C.TipoNota IN (0, 3) " +
			  " Group By C.Loja,C.Nota " +
			 
			  " Order By C.Loja,C.Nota Asc ";
		
		IRecordSet rst = con.getRecordSet(sql);
		
		//Busca da tabela Nota_Manual (notas manuais)
		while(rst.next()) {
			super.print("|C550|");
			// Values above 99999999999, that is 12 or more digits, go in the second of the two
			// fields; anything else, including 0, goes in the first. Example: 12345678901 has 11
			// digits and fills the first field.
			if(rst.getLong("CodigoCliente") > 99999999999l) { //Mais de 11 digitos: CNPJ, senao CPF
				super.print("|");
				super.print(rst.getLong("CodigoCliente") + "|");
			} else {
				super.print(rst.getLong("CodigoCliente") + "|");
				super.print("|");
			}
			super.print("01|");
			super.print("00|");
			super.print("|");
			super.print("|");
			// Printed as a plain integer, unlike the padded form in C020.
			super.print(rst.getInt("Nota") + "|");
			super.print(UtilDate.format(rst.getDate("Data"), "ddMMyyyy") + "|");
			super.print(Funcoes.format(rst.getDouble("TotalDaNota"), "#########0.00") + "|");
			super.print("|");
			super.print(Funcoes.format(rst.getDouble("ValorProdutos"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("BaseCalculo"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("ValorIcms"), "#########0.00") + "|");
			super.print("|");
			super.print("\r\n");
			
			contador++;
			contadorC550++;
			
			// This note's items follow immediately, with tipo 0 for this pass.
			this.printBloco_C_555(rst.getInt("Nota"), (short)0);
		}
		rst.close();
		
		// Second pass, TipoNota 1 or 4, with tipo 1 for the items.
		sql = "Select C.Nota," +
			  "Min(C.CLIENTE_CPF_CNPJ) as CodigoCliente," +
			  "Min(C.Data) as Data, " +
			  "Sum(I.PrecoLiquido) as ValorProdutos," +
			  "min(C.VALORFINAL) as TotalDaNota, " +
			  "min(C.TIPONOTA) as TIPONOTA, " +
			  "min(NFE_CHAVE) as chaveNfe, " +
			  " sum(case when i.perc_aliquota > 0 then i.precoliquido else 0 end) as BaseCalculo, " +
			  "Sum(Case When I.Tipo_Aliquota = 'T' Then ((I.PrecoLiquido * I.Perc_Aliquota) / 100) Else 0 End) as ValorIcms " +
			  " From Nota_Manual C " +
			  "Inner Join Nota_Manual_Prod I on I.Codigo = C.Codigo " +
			  " Where C.Loja = " + con.toString(loja) +
			  "   And C.Data >= " + con.toString(data) +
			  " And C.Data < " + con.toString(UtilDate.addDiasData(dataFim, 1)) +
			  
			  "   And C.Situacao = 1 " +
			  
			  "   And C.TipoNota IN (1, 4) " +
			  " Group By C.Loja,C.Nota " +
			 
			  " Order By C.Loja,C.Nota Asc ";
		
		rst = con.getRecordSet(sql);
		
		//Busca da tabela Nota_Manual (notas manuais)
		while(rst.next()) {
			super.print("|C550|");
			if(rst.getLong("CodigoCliente") > 99999999999l) { //Mais de 11 digitos: CNPJ, senao CPF
				super.print("|");
				super.print(rst.getLong("CodigoCliente") + "|");
			} else {
				super.print(rst.getLong("CodigoCliente") + "|");
				super.print("|");
			}
			super.print("01|");
			super.print("00|");
			super.print("|");
			super.print("|");
			super.print(rst.getInt("Nota") + "|");
			super.print(UtilDate.format(rst.getDate("Data"), "ddMMyyyy") + "|");
			super.print(Funcoes.format(rst.getDouble("TotalDaNota"), "#########0.00") + "|");
			super.print("|");
			super.print(Funcoes.format(rst.getDouble("ValorProdutos"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("BaseCalculo"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("ValorIcms"), "#########0.00") + "|");
			super.print("|");
			super.print("\r\n");
			
			contador++;
			contadorC550++;
			
			this.printBloco_C_555(rst.getInt("Nota"), (short)1);
		}
		rst.close();
	}
/**
 * Same item query and code selection as printBloco_C_300, but it writes fewer columns and the line
 * ends after the ICMS value.
 */
private void printBloco_C_555(int numNota, short tipo) throws IOException {
		
		int sequencial = 1;

		String sql = "";
		
		sql = "Select I.Cod_Automacao, I.Preco_Unitario,I.DESCPRODUTO,(I.Quantidade * I.QtdeCaixa) as Quantidade, E.Descricao as unidade," +
		 	  "(I.PrecoLiquido) as PrecoProduto, I.Dig_Automacao, I.Tipo_Aliquota, (Case When I.Tipo_Aliquota = 'T' Then I.PrecoLiquido Else 0 End) as BaseTributada," +
		 	  " (I.Perc_Aliquota) as AliquotaIcms, " +
		 	  " (Case When I.Tipo_Aliquota = 'T' Then ((I.PrecoLiquido * I.Perc_Aliquota) / 100) Else 0 End) as ValorIcms, " +
		 	  " 0 as BaseIcmsRetido,0 as ValorICMSRetido " +
		 	  " From Nota_Manual C " +
		 	  " Inner join Nota_Manual_Prod I on I.Codigo = C.Codigo" +
		 	  " Inner Join Embalagem E on E.Produto_Id = I.CodigoProduto And E.Sequencia = 1 " +
		 	  " Where C.Nota = " + con.toString(numNota) + " And C.Loja = ?" +
		 	  " Order By C.Loja,I.CodigoProduto Asc ";
		
		IRecordSet rst = con.getRecordSet(sql, loja);
		
		//Itens da nota manual
		while(rst.next()) {
			super.print("|C555|");
			super.print(sequencial + "|");
			super.print(rst.getString("Cod_Automacao") + rst.getString("Dig_Automacao") + "|");
			super.print(Funcoes.format(rst.getDouble("Preco_Unitario"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("Quantidade"), "#########0.000") + "|");
			super.print(rst.getString("unidade") + "|");
			super.print(Funcoes.format(rst.getDouble("PrecoProduto"), "#########0.00") + "|");
			super.print("|");
			if(rst.getString("tipo_aliquota").equalsIgnoreCase("F")) {
				super.print("060|"); //CST
				if(tipo == 0) {
					super.print("1405|");
				} else {
					super.print("5405|");
				}
			} else if(rst.getString("tipo_aliquota").equalsIgnoreCase("S")) {
				super.print("000|"); 
				if(tipo == 0) {
					super.print("1102|");
				} else {
					super.print("5102|");
				}
			} else if(rst.getString("tipo_aliquota").equalsIgnoreCase("I")) {
				super.print("040|"); 
				if(tipo == 0) {
					super.print("1102|");
				} else {
					super.print("5102|");
				}
			} else if(rst.getString("tipo_aliquota").equalsIgnoreCase("N")) {
				super.print("041|"); 
				if(tipo == 0) {
					super.print("1102|");
				} else {
					super.print("5102|");
				}
			} else {
				super.print("000|"); 
				if(tipo == 0) {
					super.print("1102|");
				} else {
					super.print("5102|");
				}
			}
			super.print(Funcoes.format(rst.getDouble("BaseTributada"), "#########0.00") + "|"); //Valor da Base de Calculo do ICMS
			super.print(Funcoes.format(rst.getDouble("AliquotaIcms"), "##0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("ValorIcms"), "#########0.00") + "|");
			// This register has no retained-tax or trailing fields.
			super.print("\r\n");
			
			contador++;
			contadorC555++;
			
			sequencial++;
		}
		
		rst.close();
	}

/**
 * One line per non-cancelled receipt, grouped by store, date, register and receipt event. The
 * receipt totals are taken with max because joining item_venda repeats them on every item row.
 * BaseCalculo and ValorIcms are taken with max too, so the whole receipt net (gross minus
 * cancellations, discounts and item discounts) counts once when any item has a rate above zero,
 * at the highest rate. For example, a net of 100.00 with two taxed items gives a base of 100.00.
 */
private void printBloco_C_600() throws IOException {
		
		String sql = "";
		
		sql = "SELECT t.LOJA, t.DATA, t.NUM_PDV, t.EVENTO_CUPOM, t.EVENTO_NSU, " +
			  "MIN(t.CPFCNPJCLIENTE) as CpfCnpj, MIN(c.SERIE) as NumFabricacao, " +
			  "max(VENDA_BRUTA) as VendaBruta, max(DESCONTOS) as Descontos, max(CANCELAMENTOS) as Cancelamentos, " +
			  "max(case when i.PERC_IMPOSTO > 0 then (t.VENDA_BRUTA -(t.CANCELAMENTOS + (t.DESCONTOS + t.DESCONTOITEM))) else 0 end) as BaseCalculo, " +
			  "Max(Case When i.PERC_IMPOSTO > 0 Then (((t.VENDA_BRUTA -(t.CANCELAMENTOS + (t.DESCONTOS + t.DESCONTOITEM))) * I.PERC_IMPOSTO) / 100) Else 0 End) as ValorIcms " +
			  "  FROM TOTAL_CUPOM t " +
			  "  left join ITEM_VENDA i " +
			  "  on t.LOJA = i.LOJA and t.DATA = i.DATA and t.NUM_PDV = i.NUM_PDV and " +
			  "  t.EVENTO_CUPOM = i.EVENTO_CUPOM and t.EVENTO_NSU = i.EVENTO_NSU " +
			  "  left join COMPONENTES c " +
			  "  on t.LOJA = c.LOJA and t.NUM_PDV = c.CODIGO " +
			  "  where t.LOJA = " + con.toString(loja) +
			  "  and t.DATA >= " + con.toString(data) +
			  " and t.DATA <= " + con.toString(dataFim) +
			  "  and t.cancelado = 0 " +
			  " group by t.LOJA, t.DATA, t.NUM_PDV, t.EVENTO_CUPOM, t.EVENTO_NSU";
		
		// One row per receipt. The left join keeps receipts with no item rows, and their base and
		// tax fall to the ELSE branch and come out 0. NumFabricacao comes from COMPONENTES by
		// store and register number and is null when no row matches.
		IRecordSet rst = con.getRecordSet(sql);
		
		//Cupons fiscais do periodo
		while(rst.next()) {
			super.print("|C600|");
			// Same rule as C550: more than 11 digits goes in the second field.
			if(rst.getLong("CpfCnpj") > 99999999999l) { //Mais de 11 digitos: CNPJ, senao CPF
				super.print("|");
				super.print(rst.getLong("CpfCnpj") + "|");
			} else {
				super.print(rst.getLong("CpfCnpj") + "|");
				super.print("|");
			}
			super.print("2D|");
			super.print("00|");
			// Register number formatted with 000, and the COO event number below with 000000.
			super.print(Funcoes.format(rst.getInt("num_pdv"), "000") + "|");
			super.print(rst.getString("NumFabricacao") + "|");
			super.print("|");
			super.print("|");
			super.print(Funcoes.format(rst.getInt("Evento_cupom"), "000000") + "|"); //COO
			super.print(UtilDate.format(rst.getDate("Data"), "ddMMyyyy") + "|");
			super.print(Funcoes.format(rst.getDouble("VendaBruta"), "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("Cancelamentos"), "#########0.00") + "|");
			// Cancelamentos fills two consecutive fields.
			super.print(Funcoes.format(rst.getDouble("Cancelamentos"), "#########0.00") + "|"); //cancelamentos
			// The sign of Descontos decides which three fields carry it: a negative value goes
			// into the last three with zeros in the first three, otherwise the reverse. Example:
			// -5.00 gives 0.00 three times then -5.00 three times; 5.00 gives 5.00 three times
			// then zeros.
			if(rst.getDouble("Descontos") < 0) {
				super.print(Funcoes.format(0, "#########0.00") + "|");
				super.print(Funcoes.format(0, "#########0.00") + "|");
				super.print(Funcoes.format(0, "#########0.00") + "|");
				
				super.print(Funcoes.format(rst.getDouble("Descontos"), "#########0.00") + "|");
				super.print(Funcoes.format(rst.getDouble("Descontos"), "#########0.00") + "|");
				super.print(Funcoes.format(rst.getDouble("Descontos"), "#########0.00") + "|");
			} else {
				super.print(Funcoes.format(rst.getDouble("Descontos"), "#########0.00") + "|");
				super.print(Funcoes.format(rst.getDouble("Descontos"), "#########0.00") + "|");
				super.print(Funcoes.format(rst.getDouble("Descontos"), "#########0.00") + "|");
				
				super.print(Funcoes.format(0, "#########0.00") + "|");
				super.print(Funcoes.format(0, "#########0.00") + "|");
				super.print(Funcoes.format(0, "#########0.00") + "|");
			}
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("BaseCalculo"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("ValorIcms"), "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print("\r\n");
			
			contador++;
			contadorC600++;
			
			// Passes the receipt's key columns so printBloco_C_605 writes its items right after
			// this line.
			this.printBloco_C_605(rst.getInt("Loja"), rst.getInt("num_pdv"), rst.getDate("Data"), rst.getInt("Evento_cupom"), rst.getInt("Evento_Nsu"));
		}
		rst.close();
	}

	/**
	 * Parameters loja and data shadow the fields of the same names, so the query uses this
	 * receipt's store and day rather than the period bounds.
	 */
	private void printBloco_C_605(int loja, int numPdv, Date data, int evtCupom, int evtNsu) throws IOException {
	
		String sql = "";
	
		// desconto adds the item's own discount to any item_desconto row for the same receipt item
		// with transacao 89, and uses 0 when none matches. Base and tax are nonzero only when
		// PERC_IMPOSTO is above 0: 30.00 at 7 percent gives 30.00 and 2.10. The inner join drops
		// items with no ALIQUOTAS row, and cancelled items are excluded.
		sql = "select i.COD_AUTOMACAO, i.DIG_AUTOMACAO, i.SEQUENCIAL, i.PRECO_VENDA, i.QUANTIDADE, e.DESCRICAO, i.PRECO_TOTAL, " +
			  "i.desconto + case when d.desconto is null then 0 else d.desconto end as desconto, " +
			  "i.PERC_IMPOSTO as PercAliquota, case when i.PERC_IMPOSTO > 0 then i.PRECO_TOTAL else 0 end as BaseAliquota, " + 
			  " case when i.PERC_IMPOSTO > 0 then ((i.PRECO_TOTAL * I.PERC_IMPOSTO) / 100) Else 0 End as ValorIcms, " + 
			  " a.TIPO as tipo " +
			  " from item_venda i left join item_desconto d on " + 
			  " i.data = d.data and i.loja = d.loja and i.num_pdv = d.num_pdv and " + 
			  " i.num_cupom = d.num_cupom and 89 = d.transacao and i.sequencial = d.sequencial " + 
			  "left join produtos p on i.cod_interno = p.produto_id " +
			  " left join EMBALAGEM e on i.COD_INTERNO = e.PRODUTO_ID and i.SEQUENCIA = e.SEQUENCIA " +
			  "inner join ALIQUOTAS a on i.ALIQUOTA = a.CODIGO " +
			  "where i.loja = " + con.toString(loja) + " and i.num_pdv = " + con.toString(numPdv) + " and i.data = " + con.toString(data) +
			  " and i.evento_cupom = " + con.toString(evtCupom) + " and i.evento_nsu = " + con.toString(evtNsu) + " and i.cancelado = 0"; 
		
	
		// The statement has no ORDER BY, so the database decides the order of the rows.
		IRecordSet rst = con.getRecordSet(sql);
		
		//Itens do cupom
		while(rst.next()) {
			super.print("|C605|");
			// The item number comes from the SEQUENCIAL column, not from a local counter as in
			// C300 and C555.
			super.print(rst.getInt("sequencial") + "|");
			super.print(rst.getString("Cod_Automacao") + rst.getString("Dig_Automacao") + "|");
			super.print(Funcoes.format(rst.getDouble("PRECO_VENDA"), "#########0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("QUANTIDADE"), "#########0.000") + "|");
			// A fixed zero with three decimals follows the quantity.
			super.print(Funcoes.format(0, "#########0.000") + "|");
			super.print(rst.getString("DESCRICAO") + "|");
			super.print(Funcoes.format(rst.getDouble("PRECO_TOTAL"), "#########0.00") + "|");
			// A negative total goes in the third discount field and any other value in the first.
			// Example: 1.50 writes 1.50, 0.00, 0.00, and -1.50 writes 0.00, 0.00, -1.50.
			if(rst.getDouble("DESCONTO") < 0) {
				super.print(Funcoes.format(0, "#########0.00") + "|");
				super.print(Funcoes.format(0, "#########0.00") + "|"); 
				super.print(Funcoes.format(rst.getDouble("DESCONTO"), "#########0.00") + "|");
			} else {
				super.print(Funcoes.format(rst.getDouble("DESCONTO"), "#########0.00") + "|");
				super.print(Funcoes.format(0, "#########0.00") + "|");
				super.print(Funcoes.format(0, "#########0.00") + "|");
			}
			super.print(Funcoes.format(0, "#########0.00") + "|");
			// The type from ALIQUOTAS picks the three-digit code as in C300, but the four-digit
			// code has no tipo choice: 5405 for F and 5102 otherwise.
			if(rst.getString("tipo").equalsIgnoreCase("F")) {
				super.print("060|"); //CST
				super.print("5405|");
			} else if(rst.getString("tipo").equalsIgnoreCase("S")) {
				super.print("000|"); 
				super.print("5102|");
			} else if(rst.getString("tipo").equalsIgnoreCase("I")) {
				super.print("040|"); 
				super.print("5102|");
			} else if(rst.getString("tipo").equalsIgnoreCase("N")) {
				super.print("041|"); 
				super.print("5102|");
			} else {
				super.print("000|"); 
				super.print("5102|");
			}
			super.print(Funcoes.format(rst.getDouble("BaseAliquota"), "#########0.00") + "|"); //Valor da Base de Calculo do ICMS
			super.print(Funcoes.format(rst.getDouble("PercAliquota"), "##0.00") + "|");
			super.print(Funcoes.format(rst.getDouble("ValorIcms"), "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print(Funcoes.format(0, "#########0.00") + "|");
			super.print("\r\n");
			
			contador++;
			contadorC605++;
		}
		rst.close();
	}

	/**
	 * Closes block C with its count, which includes C001 and this line.
	 */
	private void printBloco_C_990() throws IOException {
		
		contador++;
		
		super.print("|C990|");
		super.print(contador + "|");
		super.print("\r\n");	
	}

	/**
	 * Opening of block D written with 1 and followed by no detail lines, so D990 prints 2; E and H
	 * below work the same way.
	 */
	private void printBloco_D_001() throws IOException {
		
		super.print("|D001|");
		super.print("1|");
		super.print("\r\n");
		
		contador++;
	}

	private void printBloco_D_990() throws IOException {
		
		contador++;
		
		super.print("|D990|");
		super.print(contador + "|");
		super.print("\r\n");	
	}

	private void printBloco_E_001() throws IOException {
		
		super.print("|E001|");
		super.print("1|");
		super.print("\r\n");
		
		contador++;
	}

	private void printBloco_E_990() throws IOException {
		
		contador++;
		
		super.print("|E990|");
		super.print(contador + "|");
		super.print("\r\n");	
	}

	private void printBloco_H_001() throws IOException {
		
		super.print("|H001|");
		super.print("1|");
		super.print("\r\n");
		
		contador++;
	}

	private void printBloco_H_990() throws IOException {
		
		contador++;
		
		super.print("|H990|");
		super.print(contador + "|");
		super.print("\r\n");	
	}

	/**
	 * Reads the Lojas row for the store code, with the code written into the SQL text. When no row
	 * is found the header fields keep their earlier values.
	 */
	private void buscaDadosLoja(int codigo) {
		
		String sql = "";
		
		sql = "Select * From Lojas Where Codigo = " + codigo;
		
		IRecordSet rst = con.getRecordSet(sql);
		
		// Only the first matching row is read.
		if(rst.next()) {
			razaoSocial = rst.getString("Descricao");
			cnpj = rst.getString("CGC");
			estado = rst.getString("UF");
			IE = rst.getString("InscEstadual");
			IM = rst.getString("InscMunicipal");
		
			cep = rst.getString("Cep");
			logradouro = rst.getString("Endereco");
			bairro = rst.getString("Bairro");
			
			telefone = rst.getString("Telefone");
		}
	}

	/**
	 * Writes the file and then closes the stream from getOut(). If print() throws IOException, the
	 * stack trace is printed and the stream is left unclosed.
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

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public Date getDataFim() {
		return dataFim;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	/**
	 * Runs one export from the command line for store 1, with two connections from ConexaoConsole,
	 * the second named with a suffix on the class name. It calls print() directly, so unlike run()
	 * it does not close the output stream.
	 */
	public static void main(String[] args) throws IOException {
		AtoCotepe3505 obj = new AtoCotepe3505(ConexaoConsole.getConexao(AtoCotepe3505.class.getCanonicalName()),
				ConexaoConsole.getConexao(AtoCotepe3505.class.getCanonicalName() + "BSP"));
		// The period is set before print(), as the header and queries require.
		obj.setData(UtilDate.strToDate("28/07/2010", "dd/MM/yyyy"));
		obj.setDataFim(UtilDate.strToDate("29/07/2010", "dd/MM/yyyy"));
		obj.setLoja(1);
		obj.print();
	}

}
