/*
 * Builds Access databases in a temporary folder to drive the PAF-ECF report classes, and compares
 * their text output with expected records string for string. criarArquivos runs once. It writes
 * two daily logs and a databsp.mdb through UCanAccess, then keeps an open Conexao to databsp in
 * conBsp, which each report receives. The helper mdb both creates or alters a file and reopens it
 * the way the program does. Two tests copy files into their own temporary folder so their changes
 * stay apart, while the open-day discount test adds LG010611.mdb and an EMBALAGEM_LOJA table to
 * the shared folder.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos_mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import br.com.brivavel.sped.paf.fiscal.arquivos.MovimentacoesMdb;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.security.SignatureHash;
import br.com.maxicode.util.UtilDate;

/**
 * Relatórios PAF-ECF lidos dos logs diários do PDV (LG&lt;MMddyy&gt;.mdb) e do databsp do PDV (Access).
 */
public class ArquivosMdbTest {
	/**
	 * Connection type code for Access, given both to every Conexao opened here and to the reports
	 * through setTipoconex.
	 */
	private static final byte JMSACESS = EnmBancoDadosTipo.JMSACESS.getTipo();
	/**
	 * Shared temporary folder, ending in a separator, set in criarArquivos; the reports look for
	 * their log files here.
	 */
	private static String path;
	/**
	 * Open connection to the shared databsp.mdb, passed as both connection arguments of the report
	 * constructors.
	 */
	private static Conexao conBsp;

	/** As tabelas do log de um dia, como no PDV (sem coluna de loja nos filtros). */
	private static final String[] LG = {
			"CREATE TABLE TOTAL_DIA (LOJA INT, DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, NUM_REDUCAO INT, CRO INT, GT_FINAL DOUBLE, VENDA_BRUTA DOUBLE,"
					+ " CANCELAMENTOS DOUBLE, DESCONTOS DOUBLE, CANCELAMENTOSISSQN DOUBLE, DATAEMISSAO DATETIME, MFADICIONAL VARCHAR(1), MODELOECFLIDO VARCHAR(20),"
					+ " MARCAECFLIDO VARCHAR(20), TIPOECFLIDO VARCHAR(7), NROORDEMUSUARIO INT, NUMERODEFABRICACAO VARCHAR(20), VERSAOSB VARCHAR(10),"
					+ " DATAHORAGRAVSB DATETIME, VERSAOPDV VARCHAR(10), MD5EXEC VARCHAR(32), NOMEPAF VARCHAR(50), CNPJDESENVOLVEDOR NUMERIC(14,0),"
					+ " CNPJUSUARIO NUMERIC(14,0), ASSINA VARCHAR(100))",
			"CREATE TABLE IMPOSTO_DIA (DATA DATETIME, NUM_PDV INT, COD_IMPOSTO INT, TRIBUTACAO VARCHAR(3), ALIQUOTA DOUBLE, BASE_CALCULO DOUBLE, ASSINA VARCHAR(100))",
			"CREATE TABLE ENT_OPER_TROCO (DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, FUNDO_TROCO DOUBLE, COD_FINALIZ INT, GNF INT, ASSINA VARCHAR(100), NUMERODEFABRICACAO VARCHAR(20))",
			"CREATE TABLE REABASTECIMENTO (DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, VALOR DOUBLE, COD_FINALIZADORA INT, GNF INT, ASSINA VARCHAR(100), NUMERODEFABRICACAO VARCHAR(20))",
			"CREATE TABLE RETIRADA (DATA DATETIME, NUM_PDV INT, VALOR DOUBLE)",
			"CREATE TABLE TOTAL_CUPOM (LOJA INT, DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, VENDA_BRUTA DOUBLE, DESCONTOS DOUBLE, DESCONTOITEM DOUBLE, CANCELAMENTOS DOUBLE,"
					+ " ACRESCIMO DOUBLE, TROCO DOUBLE, DATAABERTURA DATETIME, CPFCNPJCLIENTE NUMERIC(14,0), CANCELADO SMALLINT, NROCCF INT, TIPOACRESCIMO INT,"
					+ " ASSINA VARCHAR(100), NUMERODEFABRICACAO VARCHAR(20))",
			"CREATE TABLE ITEM_DESCONTO (LOJA INT, DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, SEQUENCIAL INT, DESCONTO DOUBLE)",
			"CREATE TABLE ITEM_VENDA (LOJA INT, DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, SEQUENCIAL INT, COD_INTERNO INT, COD_AUTOMACAO NUMERIC(13,0), DIG_AUTOMACAO SMALLINT,"
					+ " SEQUENCIA INT, ALIQUOTA INT, ALIQ_REDUCAO DOUBLE, PERC_IMPOSTO DOUBLE, TRIBUTACAO VARCHAR(3), PRECO_TOTAL DOUBLE, PRECO_VENDA DOUBLE, DESCONTO DOUBLE,"
					+ " QUANTIDADE DOUBLE, CANCELADO SMALLINT, NROCCF INT, NUMERODEFABRICACAO VARCHAR(20), REGRACALCULO VARCHAR(1), ASSINA VARCHAR(100))",
			"CREATE TABLE CUPOM_NAOFISCAL (DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, SEQUENCIAL INT, TIPO SMALLINT, CDC INT, GNF INT, GRG INT, DATAFECHAMENTO DATETIME,"
					+ " ASSINA VARCHAR(100), NUMERODEFABRICACAO VARCHAR(20))",
			"CREATE TABLE FINALIZADORA_DET (LOJA INT, DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT, SEQUENCIAL INT, COD_FINALIZ INT, TIPOUSO INT, VALOR DOUBLE, CANCELADO SMALLINT,"
					+ " CCF INT, GNF INT, ASSINA VARCHAR(100), NUMERODEFABRICACAO VARCHAR(20))",
			"CREATE TABLE GENERICO (TEXTO VARCHAR(100), SUBTIPO INT, LOJA INT, DATA DATETIME, NUMEROPDV INT, NUMEROCUPOM INT)",
			"CREATE TABLE CLIENTE_CUPOM (NOME VARCHAR(40), CPFCNPJ NUMERIC(14,0), LOJA INT, DATA DATETIME, NUM_PDV INT, NUM_CUPOM INT)",
			"CREATE TABLE CLIENTES (NOME VARCHAR(40), CPF NUMERIC(14,0))" };

	/**
	 * ECF serial written into NUMERODEFABRICACAO of the log rows and into COMPONENTES; in each
	 * expected R line it follows the record type.
	 */
	private static final String SERIE = "BE091010100011223344";

	/** Cria o .mdb na pasta com os comandos dados e o abre como o programa abre (Access pelo UCanAccess). */
	public static Conexao mdb(File pasta, String nome, String... sqls) throws Exception {
		// With newdatabaseversion=V2003, UCanAccess creates the file when it does not exist and
		// otherwise opens it, so one helper builds new files and alters copies. The
		// try-with-resources closes the JDBC connection before Conexao reopens the file.
		try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + new File(pasta, nome) + ";newdatabaseversion=V2003");
				Statement st = c.createStatement()) {
			// Statements run in the given order, so a CREATE TABLE must precede its INSERTs; a
			// failing statement throws and leaves the file partly written.
			for (String sql : sqls)
				st.execute(sql);
		}
		// The folder is registered before the file, and deleteOnExit removes in reverse order of
		// registration, so the file goes first and the folder is empty when its turn comes.
		pasta.deleteOnExit();
		new File(pasta, nome).deleteOnExit();
		// Reopens the file as the program does: Access type, the folder with a separator as server
		// and the file name as database. The caller receives the open connection; only the
		// EMBALAGEM_LOJA step closes its own.
		Conexao con = new Conexao();
		con.setTipoConexao(JMSACESS);
		con.setServidor(pasta + File.separator);
		con.setBanco(nome);
		con.openConexao();
		return con;
	}

	/**
	 * Returns a new array with a's items followed by b's; LG's 13 CREATE statements plus one
	 * INSERT give 14 statements, in that order.
	 */
	private static String[] juntar(String[] a, String... b) {
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Parses a date with time, such as "04/01/2011 22:10:05", the same instants written as
	 * DATETIME into TOTAL_DIA.
	 */
	private static Date data(String ddMMyyyyHHmmss) {
		return UtilDate.strToDate(ddMMyyyyHHmmss, "dd/MM/yyyy HH:mm:ss");
	}

	@BeforeClass
	public static void criarArquivos() throws Exception {
		// A fresh folder per run keeps files from an earlier run out of the logs.
		File pasta = Files.createTempDirectory("arquivos-mdb").toFile();
		path = pasta + File.separator;
		// Z do dia 04/01/2011 assinada; os demais registros sem assinatura (modelo mascarado).
		String assinaZ = new SignatureHash().generate((byte) 20, Arrays.<Object>asList(350.5, data("04/01/2011 22:10:05"),
				data("04/01/2011 00:00:00"), 2, 120, 15, SERIE, "0123456789abcdef0123456789abcdef", "VMIX", 11222333000181L, 44555666000199L));
		// 05/01/2011: dia ainda aberto, sem Redução Z. O LG de 04/01 é uma cópia dele com o movimento do dia.
		mdb(pasta, "LG010511.mdb", juntar(LG,
				"INSERT INTO TOTAL_CUPOM VALUES (901, #2011-01-05#, 1, 130, 40, 0, 0, 0, 0, 0, #2011-01-05 08:00:00#, 0, 0, 60, 0, '', '" + SERIE + "')"));
		// Because the copy is made after the 05/01 insert, LG010411.mdb also holds cupom 130 dated
		// 05/01, so the reports for 04/01 must leave it out by date.
		Files.copy(new File(pasta, "LG010511.mdb").toPath(), new File(pasta, "LG010411.mdb").toPath());
		// The TOTAL_DIA row repeats the eleven values signed into assinaZ (VENDA_BRUTA, emission
		// and day dates, CRO, NUM_CUPOM, NUM_REDUCAO, serial, MD5, PAF name and both CNPJs), so
		// its signature checks. The other rows keep ASSINA empty.
		mdb(pasta, "LG010411.mdb",
				"INSERT INTO TOTAL_DIA VALUES (901, #2011-01-04#, 1, 120, 15, 2, 15000.25, 350.5, 10, 5, 0, #2011-01-04 22:10:05#, 'A', 'MP-4000 TH FI',"
						+ " 'BEMATECH', 'ECF-IF', 1, '" + SERIE + "', '01.00.01', #2010-05-10 10:00:00#, '1.0', '0123456789abcdef0123456789abcdef', 'VMIX',"
						+ " 11222333000181, 44555666000199, '" + assinaZ + "')",
				"INSERT INTO IMPOSTO_DIA VALUES (#2011-01-04#, 1, 1, 'T', 17, 300, '')",
				"INSERT INTO IMPOSTO_DIA VALUES (#2011-01-04#, 1, 2, 'F', 0, 50.5, '')",
				"INSERT INTO ENT_OPER_TROCO VALUES (#2011-01-04#, 1, 100, 100, 0, 1, '', '" + SERIE + "')",
				"INSERT INTO REABASTECIMENTO VALUES (#2011-01-04#, 1, 110, 50, 1, 2, '', '" + SERIE + "')",
				"INSERT INTO RETIRADA VALUES (#2011-01-04#, 1, 30)",
				"INSERT INTO TOTAL_CUPOM VALUES (901, #2011-01-04#, 1, 101, 100, 5, 2, 10, 0, 7.5, #2011-01-04 09:30:00#, 12345678909, 0, 50, 2, '', '" + SERIE + "')",
				"INSERT INTO TOTAL_CUPOM VALUES (901, #2011-01-04#, 1, 102, 20, 0, 0, 0, 3, 0, #2011-01-04 10:00:00#, 0, 1, 51, 1, '', '" + SERIE + "')",
				"INSERT INTO GENERICO VALUES ('x|MARIA DA SILVA|', 3, 901, #2011-01-04#, 1, 101)",
				"INSERT INTO ITEM_VENDA VALUES (901, #2011-01-04#, 1, 101, 1, 10, 789100010010, 3, 1, 1, 0, 17, 'T', 100, 50, 2, 2, 0, 50, '" + SERIE + "', 'A', '')",
				"INSERT INTO ITEM_DESCONTO VALUES (901, #2011-01-04#, 1, 101, 1, 1.5)",
				"INSERT INTO CUPOM_NAOFISCAL VALUES (#2011-01-04#, 1, 103, 1, 6, 1, 3, 0, #2011-01-04 15:00:00#, '', '" + SERIE + "')",
				"INSERT INTO FINALIZADORA_DET VALUES (901, #2011-01-04#, 1, 101, 1, 0, 0, 90, 0, 50, 0, '', '" + SERIE + "')",
				"INSERT INTO FINALIZADORA_DET VALUES (901, #2011-01-04#, 1, 101, 2, 2, 0, 10, 0, 50, 0, '', '" + SERIE + "')",
				"INSERT INTO FINALIZADORA_DET VALUES (901, #2011-01-04#, 1, 104, 1, 1, 1, 25, 0, 0, 4, '', '" + SERIE + "')");
		// Signed over product 10's two descriptions and its id, the same values as its PRODUTOS
		// row; product 20 keeps an empty ASSINA, which is why its unit is masked in the P2 line.
		String assinaProduto = new SignatureHash().generate((byte) 2, Arrays.<Object>asList("ARROZ TIPO 1 5KG", "ARROZ 5KG", 10L));
		// Signed over the values 3 and 10 of product 10's AUTOMACAO row; product 20's row carries
		// no signature.
		String assinaAutomacao = new SignatureHash().generate((byte) 4, Arrays.<Object>asList((byte) 3, 10L));
		// databsp holds the store, developer, ECF and product tables; store 901 matches the LOJA
		// of the log rows and the setLoja(901) of the movements report.
		conBsp = mdb(pasta, "databsp.mdb",
				"CREATE TABLE LOJAS (CODIGO INT, CGC NUMERIC(14,0), INSCESTADUAL VARCHAR(20), INSCMUNICIPAL VARCHAR(20), RAZAOSOCIAL VARCHAR(60), UF VARCHAR(2), ASSINA VARCHAR(100))",
				"CREATE TABLE DESENVOLVEDOR (CNPJ NUMERIC(14,0), INSCESTADUAL VARCHAR(20), INSCMUNICIPAL VARCHAR(20), RAZAOSOCIAL VARCHAR(60), NOMEPAFECF VARCHAR(50), ASSINA VARCHAR(100))",
				"CREATE TABLE COMPONENTES (LOJA INT, CODIGO INT, TIPO VARCHAR(1), SERIE VARCHAR(20), MFADICIONAL VARCHAR(1), MODELO VARCHAR(20), MARCA VARCHAR(20), TIPOECF VARCHAR(7),"
						+ " NROORDEMUSUARIO INT, VERSAOSB VARCHAR(10), DATAHORAGRAVSB DATETIME, VERSAOPDV VARCHAR(10), MD5EXE VARCHAR(32))",
				"CREATE TABLE PRODUTOS (PRODUTO_ID INT, DESCRICAO_COMPLETA VARCHAR(100), DESCRICAO_REDUZIDA VARCHAR(30), FABRICACAO_PROPRIA SMALLINT, TIPO_ALIQUOTA VARCHAR(5),"
						+ " ALIQUOTA INT, ASSINA VARCHAR(100))",
				"CREATE TABLE AUTOMACAO (CODIGO_AUTOMACAO NUMERIC(13,0), DIGITO_AUTOMACAO SMALLINT, PRODUTO_ID INT, SEQ_EMBALAGEM INT, ASSINA VARCHAR(100))",
				"CREATE TABLE EMBALAGEM (PRODUTO_ID INT, SEQUENCIA INT, DESCRICAO VARCHAR(6), PRECO_VENDA DOUBLE, PRECO_CLUBE DOUBLE)",
				"CREATE TABLE PROMOCOES (PRODUTO_ID INT, PRECO_PROMOCAO DOUBLE)",
				"CREATE TABLE FINALIZADORAS (CODIGO INT, DESCRICAO VARCHAR(20))",
				"INSERT INTO LOJAS VALUES (901, 12345678000195, '255.123.456', '4455', 'MERCADO TESTE LTDA', 'SC', '')",
				"INSERT INTO DESENVOLVEDOR VALUES (11222333000181, '112233', '998877', 'SOFT TESTE', 'VMIX', '')",
				"INSERT INTO COMPONENTES VALUES (901, 1, 'P', '" + SERIE + "', 'A', 'MP-4000 TH FI', 'BEMATECH', 'ECF-IF', 1, '01.00.01',"
						+ " #2010-05-10 10:00:00#, '1.0', '0123456789abcdef0123456789abcdef')",
				"INSERT INTO PRODUTOS VALUES (10, 'ARROZ TIPO 1 5KG', 'ARROZ 5KG', 0, 'T   A', 17, '" + assinaProduto + "')",
				"INSERT INTO PRODUTOS VALUES (20, 'PAO CASEIRO', 'PAO', 1, 'F   T', 0, '')",
				"INSERT INTO AUTOMACAO VALUES (10, 3, 10, 1, '" + assinaAutomacao + "')",
				"INSERT INTO AUTOMACAO VALUES (20, 5, 20, 1, '')",
				"INSERT INTO EMBALAGEM VALUES (10, 1, 'PCT', 25.9, 24.9)",
				"INSERT INTO EMBALAGEM VALUES (20, 1, 'UN', 1.5, 1.5)",
				"INSERT INTO PROMOCOES VALUES (10, 0)",
				"INSERT INTO PROMOCOES VALUES (20, 0)",
				"INSERT INTO FINALIZADORAS VALUES (0, 'DINHEIRO')",
				"INSERT INTO FINALIZADORAS VALUES (1, 'CHEQUE')",
				"INSERT INTO FINALIZADORAS VALUES (2, 'CARTAO')");
	}

	/**
	 * Joins the lines with CRLF and ends with one more CRLF, the line format the reports write;
	 * for example, linhas("a", "b") gives "a\r\nb\r\n".
	 */
	private static String linhas(String... linhas) {
		return String.join("\r\n", linhas) + "\r\n";
	}

	/**
	 * Runs the movements report for store 901 and PDV 1 on a single day, with start and end equal,
	 * and returns its text.
	 */
	private static String movimentacoes(String dia) throws Exception {
		MovimentacoesMdb mov = new MovimentacoesMdb(conBsp, conBsp);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mov.setOut(out);
		mov.setLoja(901);
		mov.setPdv((short) 1);
		mov.setData(UtilDate.strToDate(dia, "dd/MM/yyyy"));
		mov.setDatafim(UtilDate.strToDate(dia, "dd/MM/yyyy"));
		// The report reads the day's LG<MMddyy>.mdb from this folder, so 04/01/2011 uses
		// LG010411.mdb.
		mov.setPath(path);
		mov.setTipoconex(JMSACESS);
		mov.print();
		return out.toString();
	}

	/** Dia com Redução Z: R01 a R07 do log; o modelo só aparece onde a assinatura confere. */
	@Test
	public void movimentacoesMdb() throws Exception {
		// %s takes the record number, giving R01 to R07, followed by the serial and 'A' from
		// MFADICIONAL. In R02, NUM_REDUCAO 15, NUM_CUPOM 120 and CRO 2 appear as 000015, 000120
		// and 000002, then the day and the emission time 20110104221005, then VENDA_BRUTA 350.5 as
		// 00000000035050.
		String ecf = "R0%sBE091010100011223344A";
		// Each line carries either the model padded to 20 plus "01" from NROORDEMUSUARIO 1, or
		// twenty '?'. The model appears only where a signature checks, which here means the
		// TOTAL_DIA lines.
		String ok = "MP-4000 TH FI       01", mascara = "????????????????????01";
		// R03 turns DESCONTOS 5 into DT 0000000000500 and CANCELAMENTOS 10 into Can-T
		// 0000000001000. OPNF 180.00 equals the 100 fundo de troco, 50 reabastecimento and 30
		// retirada, and the tax lines give T 17% with base 300.00 and F with base 50.50. In R04,
		// the client name is the text between the pipes of the GENERICO row, and CPF 12345678909
		// is padded to 14 digits. Cupom 102, with CANCELADO 1, shows S where cupom 101 shows N.
		assertEquals(linhas(
				String.format(ecf, 1) + "ECF-IF BEMATECH            MP-4000 TH FI       01.00.01  20100510100000001" + "44555666000199"
						+ "00000255123456" + "11222333000181" + "00000000112233" + "00000000998877" + "SOFT TESTE                              "
						+ "VMIX                                    1.0       0123456789abcdef0123456789abcdef20110104201101040106",
				String.format(ecf, 2) + ok + "000015000120000002201101042011010422100500000000035050S",
				String.format(ecf, 3) + ok + "000015DT     0000000000500",
				String.format(ecf, 3) + ok + "000015Can-T  0000000001000",
				String.format(ecf, 3) + ok + "000015OPNF   0000000018000",
				String.format(ecf, 3) + mascara + "000015T  17000000000030000",
				String.format(ecf, 3) + mascara + "000015F      0000000005050",
				String.format(ecf, 4) + mascara + "00005000010120110104000000000088000000000000500V0000000000000V00000000008300N0000000000000D"
						+ "MARIA DA SILVA                          00012345678909",
				String.format(ecf, 4) + mascara + "00005100010220110104000000000000000000000000000V0000000000300V00000000002000S0000000000000A"
						+ "                                        00000000000000",
				String.format(ecf, 5) + mascara + "0001010000500010789100010010" + "3ARROZ TIPO 1 5KG" + String.format("%84s", "")
						+ "0002000PCT00005000000003500000000000000000009800T  1700N000000000000000000000000000000000AT32",
				String.format(ecf, 6) + mascara + "0001030000030000000001CC20110104150000",
				String.format(ecf, 7) + mascara + "000100000000000001DINHEIRO       0000000010000N0000000000000",
				String.format(ecf, 7) + mascara + "000101000050000000DINHEIRO       0000000009000N0000000000000",
				String.format(ecf, 7) + mascara + "000101000050000000CARTAO         0000000000250N0000000000000",
				String.format(ecf, 7) + mascara + "000104000000000004CHEQUE         0000000002500N0000000000000",
				String.format(ecf, 7) + mascara + "000110000000000002DINHEIRO       0000000005000N0000000000000"),
				movimentacoes("04/01/2011"));
	}

	/** Dia só, ainda sem Redução Z (sem total_dia): o ECF, a loja e o desenvolvedor vêm do cadastro, sem máscara. */
	@Test
	public void movimentacoesMdbDiaSemReducaoZUsaCadastroDoEcf() throws Exception {
		// With no TOTAL_DIA row, the user CNPJ in R01 is the LOJAS CGC 12345678000195 instead of
		// 44555666000199. Inscrição estadual 255.123.456 is printed as its digits left-padded to
		// 14, 00000255123456, and the only R04 is cupom 130 with VENDA_BRUTA 40.
		assertEquals(linhas(
				"R01BE091010100011223344AECF-IF BEMATECH            MP-4000 TH FI       01.00.01  20100510100000001" + "12345678000195"
						+ "00000255123456" + "11222333000181" + "00000000112233" + "00000000998877" + "SOFT TESTE                              "
						+ "VMIX                                    1.0       0123456789abcdef0123456789abcdef20110105201101050106",
				"R04BE091010100011223344AMP-4000 TH FI       0100006000013020110105000000000040000000000000000V0000000000000V00000000004000N"
						+ "0000000000000" + String.format("%41s", "") + "00000000000000"),
				movimentacoes("05/01/2011"));
	}

	/** O dia do período que tem LG; troco inicial e reabastecimento contam como não fiscais. */
	@Test
	public void pagamentosMdb() throws Exception {
		// Cupom 101's FINALIZADORA_DET rows give fiscal DINHEIRO 90 and CARTAO 10. The non-fiscal
		// DINHEIRO 100 matches the fundo de troco, and CHEQUE 75 matches reabastecimento 50 with
		// code 1 plus the 25 row of cupom 104. That gives 100 + 175 = 275; 03/01 has no log and
		// adds nothing.
		assertEquals(linhas(" ", "-----Movimento do dia 04/01/2011------", "Identificacao    Fiscais   Nao-Fiscais",
				"DINHEIRO           90,00        100,00", "CHEQUE              0,00         75,00", "CARTAO             10,00          0,00",
				"             -------------------------", "                  100,00        175,00", " ", "          Meios de Pagamento        ",
				" ", "Periodo de 03/01/2011 ate 04/01/2011", " ", "Total fiscal geral....:         100,00",
				"Total nao-fiscal geral:         175,00", "Total geral...........:         275,00", " "), pagamentos(path, "03/01/2011", "04/01/2011"));
	}

	/**
	 * Runs the payments report for PDV 1 over the given range, reading logs from the given folder;
	 * unlike movimentacoes, it sets no store.
	 */
	private String pagamentos(String pasta, String inicio, String fim) throws Exception {
		PagamentosMdb pag = new PagamentosMdb(conBsp, conBsp);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pag.setOut(out);
		pag.setPdv((short) 1);
		pag.setDataini(UtilDate.strToDate(inicio, "dd/MM/yyyy"));
		pag.setDatafim(UtilDate.strToDate(fim, "dd/MM/yyyy"));
		pag.setPath(pasta);
		pag.setTipoconex(JMSACESS);
		pag.print();
		return out.toString();
	}

	/** Cada dia do período que tem LG entra nos totais do período. */
	@Test
	public void pagamentosMdbSomaTodosOsDias() throws Exception {
		// A separate folder keeps the extra 05/01 row out of the shared LG010511.mdb used by the
		// other tests.
		File pasta = Files.createTempDirectory("pagamentos-mdb").toFile();
		Files.copy(new File(path, "LG010411.mdb").toPath(), new File(pasta, "LG010411.mdb").toPath());
		// Here LG010511 starts as a copy of the 04/01 log, so it also holds the rows dated 04/01.
		Files.copy(new File(path, "LG010411.mdb").toPath(), new File(pasta, "LG010511.mdb").toPath());
		// Adds one fiscal cash row of 20 dated 05/01; the expected 120 = 100 + 20 and the
		// unchanged 175 show that the copied 04/01 rows are not counted a second time.
		mdb(pasta, "LG010511.mdb", "INSERT INTO FINALIZADORA_DET VALUES (901, #2011-01-05#, 1, 131, 1, 0, 0, 20, 0, 61, 0, '', '')");
		// This copy was not written through mdb, so it is registered for deletion here; mdb
		// already registered LG010511 and the folder.
		new File(pasta, "LG010411.mdb").deleteOnExit();
		String out = pagamentos(pasta + File.separator, "04/01/2011", "05/01/2011");
		// Keeps only the period totals, since pagamentosMdb already checks the per-day block.
		String totais = out.substring(out.indexOf("Total fiscal"));
		assertEquals(linhas("Total fiscal geral....:         120,00", "Total nao-fiscal geral:         175,00",
				"Total geral...........:         295,00", " "), totais);
	}

	/** A última Z antes da data: o LG do dia anterior. */
	@Test
	public void reducaoZMdb() throws Exception {
		// No databsp connection is given; the expected line depends on the log alone.
		ReducaoZMdb red = new ReducaoZMdb(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		red.setOut(out);
		red.setNumPdv((short) 1);
		red.setData(UtilDate.strToDate("05/01/2011", "dd/MM/yyyy"));
		red.setPath(path);
		red.setTipoconex(JMSACESS);
		red.print();
		// Traced from the 04/01 TOTAL_DIA: the day, GT_FINAL 15000.25 as 13-digit cents
		// 0000001500025, NUM_REDUCAO 15 as 0015, CRO 2 as 0002 and VENDA_BRUTA 350.5 as
		// 0000000035050, each followed by a pipe.
		assertEquals("04/01/2011|0000001500025|0015|0002|0000000035050|", out.toString());
	}

	/** Nenhum LG antes da data: a procura acaba em "Sem movimentação". */
	@Test(timeout = 60000)
	public void reducaoZMdbSemLogAnterior() throws Exception {
		// The empty folder holds no log for any earlier day. The timeout makes a backward search
		// that never stops fail the test instead of hanging it, and no output or PDV is set since
		// print is expected to throw.
		ReducaoZMdb red = new ReducaoZMdb(null);
		red.setData(UtilDate.strToDate("05/01/2011", "dd/MM/yyyy"));
		File pasta = Files.createTempDirectory("sem-lg").toFile();
		pasta.deleteOnExit();
		red.setPath(pasta + File.separator);
		red.setTipoconex(JMSACESS);
		// fail() throws AssertionError, which is not a RuntimeException, so the catch does not
		// swallow it and the test fails if print returns normally.
		try {
			red.print();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Sem movimentação", e.getMessage());
		}
	}

	/** P1/P2/P9 do databsp Access; embalagem mascarada no produto sem assinatura. */
	@Test
	public void produtosMdb() throws Exception {
		// The product report gets only the databsp connection, and no store or date is set.
		ProdutosMdb prod = new ProdutosMdb(conBsp);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		prod.setOut(out);
		prod.print();
		// P1 holds the CGC, the digits of the inscrição estadual padded to 14, IM 4455 as
		// 00000000004455 and the name padded to 50. Each P2 holds the automation code padded to 13
		// plus its digit, the description padded to 50, the unit or six '?', ALIQUOTA 17 as 1700
		// and the price, 25.90 as 2590. P9 ends with 000002, the count of P2 lines.
		assertEquals(linhas("P1123456780001950000025512345600000000004455MERCADO TESTE LTDA" + String.format("%32s", ""),
				"P21234567800019500000000000103ARROZ TIPO 1 5KG" + String.format("%34s", "") + "PCT   ATT1700000000002590",
				"P21234567800019500000000000205PAO CASEIRO" + String.format("%39s", "") + "??????TPF0000000000000150",
				"P91234567800019500000255123456000002"), out.toString());
	}

	/** Alíquota com casas decimais: 18,5% sai 1850 no P2. */
	@Test
	public void produtosMdbAliquotaComDecimais() throws Exception {
		// A separate copy of databsp lets PRODUTOS be replaced without touching the shared file.
		File pasta = Files.createTempDirectory("produtos-mdb").toFile();
		Files.copy(new File(path, "databsp.mdb").toPath(), new File(pasta, "databsp.mdb").toPath());
		// PRODUTOS is recreated with ALIQUOTA as DOUBLE so it can hold 18.5; the row's ASSINA is
		// empty, so its unit is masked in the expected line.
		ProdutosMdb prod = new ProdutosMdb(mdb(pasta, "databsp.mdb", "DROP TABLE PRODUTOS",
				"CREATE TABLE PRODUTOS (PRODUTO_ID INT, DESCRICAO_COMPLETA VARCHAR(100), DESCRICAO_REDUZIDA VARCHAR(30), FABRICACAO_PROPRIA SMALLINT,"
						+ " TIPO_ALIQUOTA VARCHAR(5), ALIQUOTA DOUBLE, ASSINA VARCHAR(100))",
				"INSERT INTO PRODUTOS VALUES (10, 'ARROZ TIPO 1 5KG', 'ARROZ 5KG', 0, 'T   A', 18.5, '')"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		prod.setOut(out);
		prod.print();
		assertEquals("P21234567800019500000000000103ARROZ TIPO 1 5KG" + String.format("%34s", "") + "??????ATT1850000000002590",
				out.toString().split("\r\n")[1]);
	}

	/** Dia aberto: o item com desconto próprio e sem linha em ITEM_DESCONTO sai com o desconto e o líquido. */
	@Test
	public void movimentacoesMdbDiaAbertoComDescontoDoItem() throws Exception {
		// The open day has cupom 140 with one item: quantity 1, PRECO_TOTAL 50, DESCONTO 2 and no
		// ITEM_DESCONTO row. COD_AUTOMACAO 10 matches product 10's AUTOMACAO row.
		mdb(new File(path), "LG010611.mdb", juntar(LG,
				"INSERT INTO TOTAL_CUPOM VALUES (901, #2011-01-06#, 1, 140, 50, 0, 2, 0, 0, 0, #2011-01-06 08:00:00#, 0, 0, 70, 0, '', '" + SERIE + "')",
				"INSERT INTO ITEM_VENDA VALUES (901, #2011-01-06#, 1, 140, 1, 10, 10, 3, 1, 1, 0, 17, 'T', 50, 50, 2, 1, 0, 70, '" + SERIE + "', 'A', '')"));
		// Adds EMBALAGEM_LOJA to the shared databsp, tying product 10's package 1 to store 901.
		// The connection is closed at once, since the report reads through conBsp.
		mdb(new File(path), "databsp.mdb", "CREATE TABLE EMBALAGEM_LOJA (PRODUTO_ID INT, SEQUENCIA INT, LOJA INT)",
				"INSERT INTO EMBALAGEM_LOJA VALUES (10, 1, 901)").close();
		// The third CRLF line, after R01 and R04, is the item's R05.
		String r05 = movimentacoes("06/01/2011").split("\r\n")[2];
		// Characters 185 to 223 are 38 wide: unit price 50.00, discount 2.00 and eight zeros, each
		// 8 digits, then the net 48.00 in 14 digits, 50 - 2 = 48 for quantity 1.
		assertEquals(r05, "00005000" + "00000200" + "00000000" + "00000000004800", r05.substring(185, 223));
	}
}
