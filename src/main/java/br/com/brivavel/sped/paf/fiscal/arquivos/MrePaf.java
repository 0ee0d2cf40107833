/*
 * Generates the fiscal movement file for one store, one point of sale and a date range by handing
 * the work to a layout whose blocks write into the Saida output. Callers set the store, pdv, dates
 * and output, then call print. print initializes the single registered "MRE" layout with this
 * object and its settings, writes each block in order, and fails if nothing was written. main
 * reads the run parameters and, through gerar, produces one file per point of sale with a fresh
 * instance each time. The static log writers are shared by all instances and replaced by each
 * constructor.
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
import br.com.brivavel.sped.paf.fiscal.arquivos.layout.LayoutMre;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;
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

/**
 * Documentos emitidos por ECF — Equipamento Emissor de Cupom Fiscal
 *
 */
public class MrePaf extends Saida implements Runnable {

	private Conexao con = new Conexao();
	private Conexao conDataBsp = new Conexao();
	private List<Long> produtosFiltro = new ArrayList<Long>();
	/**
	 * Only "MRE" is registered, and the same layout instance is reinitialized on every print.
	 */
	private Map<String, Layout> mapLayout;
	private Date dataCriacao = new Date();
	private int loja = 0;
	private short pdv = 0;
	private Date data = null;
	private Date datafim = null;
	private String laudo = "";
	private boolean red_z = false;
	private String nomeLaudo ="";
	private String versao = "";
	private boolean validarAssinatura = true;
	private Layout layout;
	
	/**
	 * Static, so each new instance overwrites the writer opened by the previous one.
	 */
	static FileWriter arq = null;
	static PrintWriter gravarArq = null;
	
	
	/**
	 * Construtor
	 */
	public MrePaf(Conexao con,Conexao conDataBsp){		
		mapLayout = new HashMap<String, Layout>();
		mapLayout.put("MRE", new LayoutMre());
		// Instancia as conexões.
		this.con.setConexao(con);
		this.conDataBsp.setConexao(conDataBsp);
		// Queries on the data connection run as user 999999, the same number used when loading the
		// store in setLayout.
		this.conDataBsp.setUsuario(999999);
		
		
		File f = new File("C:/visualstore/vmix/log/DocumentsMrePAF" + this.pdv + ".txt");
		// The log file is deleted and recreated so the instance starts with an empty log. If
		// creation fails, the error is printed and the instance is still built.
		f.delete();
		
		try {
			f.createNewFile();
			arq = new FileWriter(f);
			gravarArq = new PrintWriter(arq);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gera o arquivo sem compactação.
	 * @throws IOException
	 */
	public void print() throws IOException {
		// Both bounds are rebuilt through getMontaDateHora with a 01/01/1970 reference before they
		// are logged and passed to the layout, so setData and setDatafim must be called first.
		data = UtilDate.getMontaDateHora(data, UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		datafim = UtilDate.getMontaDateHora(datafim, UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
		
		Sistema.log.write("Processa PAF-ECF Loja: " + this.loja + " pdv: " + this.pdv + " Data " + UtilDate.format(this.data, "dd/MM/yyyy")+"-"+UtilDate.format(datafim, "dd/MM/yyyy"));
		
		printDia();

		// An empty output after all blocks means the period had no movement. run does not catch
		// this RuntimeException, and gerar logs its message.
		if (super.isEmpty()) {
			throw new RuntimeException("Sem movimentação");
		}
		
		Sistema.log.write("Fim processo PAF-ECF Loja: " + this.loja + " pdv: " + this.pdv + " Data " + UtilDate.format(this.data, "dd/MM/yyyy")+"-"+UtilDate.format(datafim, "dd/MM/yyyy"));
		
	}
	
	private void printDia() throws IOException{		
		// The layout is reinitialized on every call, so setter changes made since the last print
		// take effect.
		setLayout();
		// A block that throws is logged and its error reaches the caller; the remaining blocks
		// are not written.
		for (Block block : layout.listBlocks()) {
			try {
				Sistema.log.write("WRITE BLOCO " + block.getEnumBlock().getDescricao() + " Loja: " + this.loja + " pdv: " + this.pdv + " Data " + UtilDate.format(this.data, "dd/MM/yyyy")+"-"+UtilDate.format(datafim, "dd/MM/yyyy"));
				block.writeBlock();
			} catch (Exception e) {
				Sistema.log.write("Erro ao processar bloco " + block.getEnumBlock().getDescricao());
				e.printStackTrace();
				// Precise rethrow lets e pass under the throws IOException clause, since only
				// IOException or unchecked exceptions can reach this catch.
				throw e;
			}
		}
	}
	
	/**
	 * Queues a ConverterPdv task for pdvs 0 through the current pdv on data and waits for it.
	 * Returns false if the task could not be queued or the wait reports failure.
	 */
	private boolean converterLog(){		
		ConverterPdv objConverterLog = new ConverterPdv();		
		objConverterLog.emUso = true;
		objConverterLog.data = data;
		objConverterLog.loja = loja;
		objConverterLog.pdvfinal = pdv;
		objConverterLog.pdvinicial = 0;
		objConverterLog.pdvatual = 999;
		
		Tarefa tarefa = Tarefas.addProcessox(objConverterLog, 2, 999999, objConverterLog.getDescricao(), objConverterLog.loja);
		if (tarefa == null)
			return false;

		if (!AutomacaoAuxiliar.waittarefa(tarefa))
			return false;

		return true;
	}
	
	
	
	
	/**
	 * Metodo para adicionar uma produto especifico ao sped
	 * @param codAutomaca
	 */
	public void add(long codAutomaca){
		// Products collected here are handed to the layout at initialization, and clear empties
		// the same list.
		this.produtosFiltro.add(codAutomaca);
	}
	
	/**
	 * Metodo para limpar todos os registros adicionados no metodo add
	 */
	public void clear(){
		this.produtosFiltro.clear();
	}
	
	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}
	
		
	/**
	 * Seta o layout para geração do SPED.
	 */
	private void setLayout() {
		// Loads the store record as user 999999 and prints its data field to standard output
		// before the layout is set up.
		Lojas l = new Lojas(conDataBsp, 999999);
		l.editar(loja);
		System.out.println(l.data);
		
		layout = getLayout("MRE");
		// The layout receives this object along with every setting, and produtosFiltro is passed
		// as the list reference itself.
		layout.initialize(this,isRed_z(), con, loja, validarAssinatura,pdv, data, datafim,laudo,produtosFiltro, nomeLaudo, versao );
	}
	
	/**
	 * Retorna o layout informado a partir do map.
	 */
	private Layout getLayout(String layout){
		return mapLayout.get(layout);
	}

	/**
	 * Retorna... pdv.
	 * @return the pdv
	 */
	public short getPdv() {
		return pdv;
	}

	/**
	 * Seta... pdv.
	 * @param pdv the pdv to set
	 */
	public void setPdv(short pdv) {
		this.pdv = pdv;
	}

	/**
	 * Retorna... data.
	 * @return the data
	 */
	public Date getData() {
		return data;
	}

	/**
	 * Seta... data.
	 * @param data the data to set
	 */
	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * Retorna... data final
	 * @return
	 */
	public Date getDatafim() {
		return datafim;
	}

	/**
	 * Seta... data final
	 * @param datafim
	 */
	public void setDatafim(Date datafim){
		this.datafim = datafim;
	}

	/**
	 * Retorna o nome do laudo
	 * @return
	 */
	public String getNomeLaudo() {
		return nomeLaudo;
	}

	/**
	 * Seta o nome do laudo
	 * @param nomeLaudo
	 */
	public void setNomeLaudo(String nomeLaudo) {
		this.nomeLaudo = nomeLaudo;
	}

	/**
	 * Retorna a versão
	 * @return
	 */
	public String getVersao() {
		return versao;
	}

	/**
	 * Seta a versão
	 * @param versao
	 */
	public void setVersao(String versao) {
		this.versao = versao;
	}

	/**
	 * Informa se já houve movimento de redução Z no dia informado.
	 * @return boolean
	 */
	public boolean checkMovtoZDia(){
		// Checks for an evento row matching this pdv, store and data with event type 2, so data
		// must already be set.
		SQLCreator sql = new SQLCreator("evento");
		sql.addCampo("pdv", con.toString(pdv), true);
		sql.addCampo("loja", con.toString(loja), true);
		sql.addCampo("data", con.toString(data), true);
		sql.addCampo("tipoevento", con.toString(2), true);
		
		return sql.getExiste(con);
		
	}

	/**
	 * Executa a geração e fecha a saída.
	 */
	public void run() {
		try {
			print();
			super.getOut().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public static void main(String args[]) throws IOException {

		 Application.ArquivoConf = "C:\\Documents and Settings\\usuario\\VM_VisualStore_Adm.conf";
			Application.initialize();
	
			Conexao conDataBsp = Application.getInstance().getConexaoPrincipal();
			Conexao conLog    = Application.getInstance().getConexaoLog();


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
			boolean usaDAV = (in.nextInt() == 1) ? true : false;

			// The output folder is the central path parameter, then "lj" plus the store number
			// padded with "0" to 6 characters, then vmix and paf.
			String path = Application.getInstance().getParametro("GERAL.PATHCENTRAL") + "\\" + "lj" + Funcoes.fill(String.valueOf(loja), "0", 6) + "\\" + "vmix" + "\\" + "paf" + "\\";
			
			Sistema.log.write("Iniciou processo.");

			// A nonzero pdv generates a single file and stops here, while 0 means every pdv of the
			// store.
			if(pdv != 0){
				gerar(conLog, conDataBsp, loja, pdv, dataIni, dataFim, usaDAV, path);
				return;
			}

			// Lists the store's points of sale with TIPO 'P' whose NFCE and VASILHAME columns are
			// 0.
			IRecordSet rst = conDataBsp.getRecordSet("SELECT * FROM COMPONENTES "
					+ " WHERE TIPO = 'P' "
					+ " AND NFCE = 0"
					+ " AND VASILHAME = 0"
					+ " AND LOJA = " + conDataBsp.toString(loja));

			if(!rst.next()){
				Sistema.log.write("Sem PDVs cadastrados.");
				rst.close();
				return;
			}
			
			// A do-while is used because the next() call above already moved to the first row.
			do{
				gerar(conLog, conDataBsp, loja, rst.getShort("CODIGO"), dataIni, dataFim, usaDAV, path);
			}while(rst.next());
			rst.close();

			Sistema.log.write("Terminou processo.");
		
	}
	
	private static void gerar(Conexao conLog, Conexao conDataBsp, int loja, short pdv, Date dataIni, Date dataFim, boolean usaDAV, String path){
		try {
			
			// A fresh instance per pdv gives each run its own output, and the constructor reopens
			// the shared log writer.
			MrePaf obj = new	MrePaf(conLog,conDataBsp);
			obj.setLoja(loja);
			obj.setPdv(pdv);
			obj.setData(dataIni);
			obj.setDatafim(dataFim);
			obj.laudo = "0203";
			obj.validarAssinatura = false;
			
	
			// The file name is MOVECF_, the store in 4 digits, the pdv in 3 digits, then the start
			// and end dates as ddMMyyyy. For example, store 5 and pdv 2 give MOVECF_0005_002_
			// followed by the two dates.
			File file = new File(path + "\\" + "MOVECF_" + 
											   Funcoes.format(loja, "0000") + "_" +
											   Funcoes.format(pdv, "000") + "_" +
											   UtilDate.format(dataIni, "ddMMyyyy") + "_" +
											   UtilDate.format(dataFim, "ddMMyyyy") + ".txt");

			
			// The stream is closed when print returns or throws, before the shared log writer is
			// closed.
			try (OutputStream out = new FileOutputStream(file)) {
				obj.setOut(out);

				obj.print();
			}
			
			if (MrePaf.gravarArq != null)
				MrePaf.gravarArq.close();
		} catch (Exception e) {
			// Any failure, including an empty period, is only logged, so the loop in main moves on
			// to the next pdv.
			Sistema.log.write("Erro ao gerar. " + e.getMessage());			
		}
	}
	
	public void setLaudo(String laudo){
		this.laudo = laudo;
	}
	
	 public String getLaudo(){
		 return laudo;
	 } 
	 public boolean isRed_z() {
			return red_z;
		}
		
		/**
		 * Data/Hora criação do PAF.
		 * @return Date
		 */
		public Date getDataCriacao() {
			return dataCriacao;
		}
		
		/**
		 * Se o programa é emitido após Redução Z
		 * @param red_z
		 */
		public void setRed_z(boolean red_z) {
			// Passed to the layout as its red_z flag at initialization.
			this.red_z = red_z;
		}

}
