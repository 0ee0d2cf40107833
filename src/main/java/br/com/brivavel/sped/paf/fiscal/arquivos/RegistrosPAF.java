/*
 * Builds the PAF-ECF movement file for one store and one PDV over a date range, writing it to the
 * output held by Saida. Callers set store, PDV, dates and flags, assign an output, then call print
 * or run. print strips the time from both dates, optionally converts and signs the PDV log, picks
 * a state layout from the store record and has each layout block write in turn. The console main
 * asks for the parameters and, for PDV 0, repeats the generation for each registered PDV of the
 * store, one file each.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.layout.Layout;
import br.com.brivavel.sped.paf.fiscal.arquivos.layout.LayoutMG;
import br.com.brivavel.sped.paf.fiscal.arquivos.layout.LayoutSP;
import br.com.brivavel.sped.paf.fiscal.utils.KeyCountTables;
import br.com.brivavel.sped.paf.fiscal.utils.PafGenerico;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;
import br.com.brivavel.visualstore.cadastro.lojas.TypeUF;
import br.com.brivavel.visualstore.processo.pdv.ConverterPdv;
import br.com.brivavel.visualstore.utils.AutomacaoAuxiliar;
import br.com.brivavel.visualstore.utils.Tarefa;
import br.com.brivavel.visualstore.utils.Tarefas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class RegistrosPAF extends Saida implements Runnable {

	/**
	 * con is handed to the layout and used by checkMovtoZDia; conDataBsp reads the store record
	 * and runs under the fixed user code set in the constructor.
	 */
	private Conexao con = new Conexao();
	private Conexao conDataBsp = new Conexao();
	
	/**
	 * Product codes collected by add and emptied by clear; the list goes to the layout in
	 * setLayout, and duplicates are kept.
	 */
	private List<Long> produtosFiltro = new ArrayList<Long>();
	
	/**
	 * One layout per state, built in the constructor; getLayout falls back to the SP entry.
	 */
	private Map<TypeUF, Layout> mapLayout;
	private Date dataCriacao = new Date();
	
	private int loja = 0;
	private short pdv = 0;
	private Date data = null;
	private Date datafim = null;
	private String laudo = "";
	/**
	 * When true, printDia converts and signs the PDV log before any block is written.
	 */
	private boolean red_z = false;
	private String nomeLaudo; 
	private String versao; 
	/**
	 * Passed to the layout on initialize; gerar sets it to false.
	 */
	private boolean validarAssinatura = true;
	
	private Layout layout;
	
	/**
	 * Static, so each new instance replaces the writer the previous one opened; gerar closes it
	 * after each file.
	 */
	static FileWriter arq = null;
	static PrintWriter gravarArq = null;
	/**
	 * Built only in printDia, after a successful log conversion.
	 */
	private KeyCountTables keyCountTables;

	/**
	 * Wraps the two given connections in this object's own Conexao fields and recreates the work
	 * log file, deleting any earlier copy first.
	 */
	public RegistrosPAF(Conexao con, Conexao conDataBsp) {
		this.mapLayout = new HashMap<TypeUF, Layout>();
		
		this.mapLayout.put(TypeUF.MG, new LayoutMG());
		this.mapLayout.put(TypeUF.SP, new LayoutSP());
		
		this.con.setConexao(con);
		this.conDataBsp.setConexao(conDataBsp);
		this.conDataBsp.setUsuario(999999);

		File f = new File("C:/visualstore/vmix/log/DocumentsRegistrosPAF_PDV"+ pdv +".txt");
		f.delete();
		
		try {
			f.createNewFile();
			// If creation fails, the run goes on without this work log.
			arq = new FileWriter(f);
			gravarArq = new PrintWriter(arq);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * If the output is still empty after all blocks, a RuntimeException is thrown, which run does
	 * not catch.
	 */
	public void print() throws IOException {
		//Garante que nao vai utilizar a hora
		data = UtilDate.getMontaDateHora(data, UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		datafim = UtilDate.getMontaDateHora(datafim, UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		Sistema.log.write("Processa PAF-ECF Loja: "+loja +" pdv: "+ pdv +" Data "+ UtilDate.format(data, "dd/MM/yyyy") +"-"+ UtilDate.format(datafim, "dd/MM/yyyy"));
		printDia();
		if (isEmpty())
			throw new RuntimeException("Sem movimentação");
		
		Sistema.log.write("Fim processo PAF-ECF Loja: "+loja +" pdv: "+ pdv +" Data "+ UtilDate.format(data, "dd/MM/yyyy") +"-"+ UtilDate.format(datafim, "dd/MM/yyyy"));
	}

	/**
	 * Trata todos os blocos relacionados ao dia
	 * 
	 * @throws IOException
	 */
	private void printDia() throws IOException {
		
		Sistema.log.write("INICIA PROCESSO PRINT DIA Loja: "+ loja +" pdv: "+ pdv +" Data "+ UtilDate.format(data, "dd/MM/yyyy") +"-"+ UtilDate.format(datafim, "dd/MM/yyyy"));
		
		// The log is converted before KeyCountTables is built, and both signing steps run before
		// any block is written.
		if(isRed_z()){
			Sistema.log.write("CONVERTE E ASSINA LOG Loja: "+ loja +" pdv: "+ pdv +" Data "+ UtilDate.format(data, "dd/MM/yyyy") +"-"+ UtilDate.format(datafim, "dd/MM/yyyy"));
			if (!converterLog())
				throw new IOException("Erro ao converter o log do PDV " + pdv + " da loja " + loja);
			keyCountTables = new KeyCountTables(loja, pdv, data);
			PafGenerico.assinaLog(keyCountTables);
			PafGenerico.assinaRegistros(keyCountTables);
		}

		// The layout is chosen on each call, so the setters must be called before print to take
		// effect.
		this.setLayout();

		for (Block block : layout.listBlocks()) {
			// A failing block is logged and rethrown, so the blocks after it are not written.
			try{
				Sistema.log.write("WRITE BLOCO "+ block.getEnumBlock().getDescricao() +" Loja: "+ loja +" pdv: "+ pdv +" Data "+ UtilDate.format(data, "dd/MM/yyyy") +"-"+ UtilDate.format(datafim, "dd/MM/yyyy"));
				block.writeBlock();
			} catch(Exception e) {
				Sistema.log.write("Erro ao processar bloco "+ block.getEnumBlock().getDescricao());
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Sets up the converter for the single day in data and for PDVs 0 up to pdv.
	 */
	private boolean converterLog() {
		ConverterPdv objConverterLog = new ConverterPdv();

		objConverterLog.emUso = true;
		objConverterLog.data = data;
		objConverterLog.loja = loja;
		objConverterLog.pdvfinal = pdv;
		objConverterLog.pdvinicial = 0;
		// Runs as a queued task and waits for it; false means the task could not be queued or did
		// not finish, and printDia then stops.
		objConverterLog.pdvatual = 999;
		
		Tarefa tarefa = Tarefas.addProcessox(objConverterLog, 2, 999999, objConverterLog.getDescricao(), objConverterLog.loja);
		if (tarefa == null)
			return false;
		if (!AutomacaoAuxiliar.waittarefa(tarefa)){
			return false;	
		}
		
		return true;
	}

	public void add(long codAutomaca) {
		produtosFiltro.add(codAutomaca);
		
	}
	
	public void clear() {
		produtosFiltro.clear();
		
	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	private void setLayout() {
		// Loads the store record; its state selects the layout, and initialize then receives every
		// current setting of this object.
		Lojas l = new Lojas(conDataBsp, 999999);
		l.editar(loja);
		System.out.println(l.data);
		this.layout = getLayout(l.data.getTypeUf());
		layout.initialize(this, isRed_z(), con, loja, validarAssinatura, pdv, data, datafim, laudo, produtosFiltro, nomeLaudo, versao);
		
	}

	/**
	 * Example: a store whose state is neither MG nor SP, or is null, gets the SP layout.
	 */
	private Layout getLayout(TypeUF typeUf) {
		Layout l = mapLayout.get(typeUf);
		if (l == null) {
			l = mapLayout.get(TypeUF.SP);
		}
		
		return l;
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

	/**
	 * @return <code>true</code> caso seja encontrado o registro <code>Z</code>
	 *         para o intervalo solicitado neste relatorio
	 */
	public boolean checkMovtoZDia() {
		// Looks for an evento row matching PDV, store, the start date and event type 2.
		SQLCreator sql = new SQLCreator("evento");
		sql.addCampo("pdv", con.toString(pdv), true);
		sql.addCampo("loja", con.toString(loja), true);
		sql.addCampo("data", con.toString(data), true);
		sql.addCampo("tipoevento", con.toString(2), true);
		return sql.getExiste(con);
	}

	/**
	 * The output is closed only when print returns normally; an IOException skips the close and is
	 * only printed.
	 */
	public void run() {
		try {
			print();
			super.getOut().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads store, PDV, both dates and a DAV flag from standard input, then writes into the
	 * store's paf folder under the central path parameter.
	 */
	public static void main(String[] args) throws IOException {
		Application.ArquivoConf = "C:\\Documents and Settings\\usuario\\VM_VisualStore_Adm.conf";
		Application.initialize();
		Conexao conDataBsp = Application.getInstance().getConexaoPrincipal();
		Conexao conLog = Application.getInstance().getConexaoLog();

		Scanner in = new Scanner(System.in);

		Sistema.log.write("Entre com a loja: ");
		int loja = in.nextInt();

		Sistema.log.write("Entre com o pdv (0 para todos): ");
		short pdv = in.nextShort();

		Sistema.log.write("Entre com a data inicial (dd/MM/yyyy): ");
		Date dataIni = UtilDate.strToDate(in.next(), "dd/MM/yyyy");

		Sistema.log.write("Entre com a data final (dd/MM/yyyy): ");
		Date dataFim = UtilDate.strToDate(in.next(), "dd/MM/yyyy");

		Sistema.log.write("Utiliza DAV? <1> Sim  <0> Nao: ");
		boolean usaDAV = in.nextInt() == 1;
		in.close();

		String path = Application.getInstance().getParametro("GERAL.PATHCENTRAL") + "\\lj"
				+ Funcoes.fill(String.valueOf(loja), "0", 6) + "\\vmix\\paf\\";
		
		Sistema.log.write("Iniciou processo.");

		// A nonzero PDV produces a single file and ends here.
		if (pdv != 0) {
			gerar(conLog, conDataBsp, loja, pdv, dataIni, dataFim, usaDAV, path);
			return;
		}
		
		
		// Registered PDVs are COMPONENTES rows of type P with NFCE and VASILHAME both 0 for this
		// store.
		IRecordSet rst = conDataBsp.getRecordSet("SELECT * FROM COMPONENTES "
				+ " WHERE TIPO = 'P' "
				+ " AND NFCE = 0 AND VASILHAME = 0 AND LOJA = " + conDataBsp.toString(loja));
		if (!rst.next()) {
			Sistema.log.write("Sem PDVs cadastrados.");
			rst.close();
			return;
		}
		
		// One file per registered PDV.
		do {
			gerar(conLog, conDataBsp, loja, rst.getShort("CODIGO"), dataIni, dataFim, usaDAV, path);
		} while (rst.next());
		rst.close();
		Sistema.log.write("Terminou processo.");
	}

	/**
	 * Each call uses a new instance with a fixed laudo and signature validation off. Any exception
	 * is logged and swallowed, so in main's loop one failing PDV does not stop the rest.
	 */
	private static void gerar(Conexao conLog, Conexao conDataBsp, int loja, short pdv, Date dataIni, Date dataFim,
			boolean usaDAV, String path) {
		try {
			RegistrosPAF obj = new RegistrosPAF(conLog, conDataBsp);
			obj.setLoja(loja);
			obj.setPdv(pdv);
			obj.setData(dataIni);
			obj.setDatafim(dataFim);
			obj.laudo = "0203";
			obj.validarAssinatura = false;

			// The name combines store, PDV and both dates in ddMMyyyy form.
			File file = new File(path + "\\MOVECF_"
					+ Funcoes.format(loja, "0000") + "_"
					+ Funcoes.format(pdv, "000") + "_"
					+ UtilDate.format(dataIni, "ddMMyyyy") + "_"
					+ UtilDate.format(dataFim, "ddMMyyyy") + ".txt");
			// try-with-resources closes the stream even when print throws.
			try (OutputStream out = new FileOutputStream(file)) {
				obj.setOut(out);
				obj.print();
			}
			if (gravarArq != null)
				gravarArq.close(); 
			
		} catch (Exception e) {
			Sistema.log.write("Erro ao gerar. " + e.getMessage());
		}
	}

	public void setLaudo(String laudo) {
		this.laudo = laudo;
	}

	public String getLaudo() {
		return laudo;
	}

	public boolean isRed_z() {
		return red_z;
	}
	
	public Date getDataCriacao() {
		return dataCriacao;
	}
	
	public void setRed_z(boolean red_z) {
		this.red_z = red_z;
	}
	
}
