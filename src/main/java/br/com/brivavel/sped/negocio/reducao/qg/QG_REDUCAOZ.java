/*
 * Interactive console for running Z-reduction steps by hand. Scenario 2 runs consulta for every
 * row waiting in the export queue, and scenario 1 then resends, through processa, the last
 * ReducaoZ that scenario 2 left behind. Scenario 4 loads a reduction through ReducaoZDAONovo to
 * check it, and scenario 3 does the same load and then builds the zipped XML. The connections and
 * the rz and ultimoRecibo state are static, so they are shared by all scenarios across loop
 * iterations.
 */
package br.com.brivavel.sped.negocio.reducao.qg;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;
import br.com.brivavel.sped.negocio.reducao.ReducaoZ;
import br.com.brivavel.sped.negocio.reducao.ReducaoZDAONovo;
import br.com.brivavel.sped.xml.XML;

import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

public class QG_REDUCAOZ {

	static int loja;
	static int pdv;
	static Date data;
	 static ReducaoZ rz ;
	 /**
	  * Placeholder shown until a send returns a code.
	  */
	 static String ultimoRecibo = "SEM RECIBO";
	 static Scanner scan;
	 private static Conexao conBsp;
	private static Conexao conLog;
	private static Conexao conInt;
	private static Calendar calendar;


	 public static void main(String[] args) throws Exception {
		 Application.ArquivoConf = "vm_sped_ws.conf";
		 Application.initialize();
		 conBsp = Application.getInstance().getNovaConexao();
		 conLog = Application.getInstance().getNovaConexaoLog();
		 conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
		 scan = new Scanner(System.in);
		 int cenario;
		 do {
			 System.out.println("ESCOLHA UM CENARIO  \n1- ENVIO SIMPLES \n2 - CONSULTA SIMPLES \n3 - Gera XML \n4 - Valida movimento \n0 - SAIR" );
			 cenario = Integer.parseInt(scan.next());
			 switch (cenario) {
			 case 1 :

				 // rz is only assigned by scenario 2, so choosing 1 first only asks for scenario 2.
				 envio();
				 break;
				 

			 // After scenario 2, rz holds only the last row's reduction; when no row is waiting,
			 // rz keeps whatever it held before.
			 case 2:
				 consulta();
				 

				 break;
			 case 3:

				 geraXML();


				 break;
			 	case 4:
			 		validaMovimento();
					
					break;
			
			case 0:
				System.out.println("bye");
				System.exit(0);
				 Application.getInstance().closeConexao(conBsp);
				 Application.getInstance().closeConexao(conLog);
				 Application.getInstance().closeConexao(conInt);
				return ;
			 }
		 } while (cenario != 0);

	 }

	/**
	 * Sets the static loja, pdv and data that geraXML reuses afterwards; the date is typed as
	 * ddMMyy, for example 150618, and any loading failure yields null after the message is
	 * printed.
	 */
	private static ReducaoZDAONovo validaMovimento() {
		System.out.println("LOJA  PDV DATA" );
		 loja =  Integer.parseInt(scan.next());
		 pdv =  Integer.parseInt(scan.next());
		 data = UtilDate.strToDate(scan.next(),"ddMMyy");
		 
		 
		 calendar = Calendar.getInstance();
		 calendar.setTime(data);
		 
		 ReducaoZDAONovo dao = new ReducaoZDAONovo(conBsp, conLog,loja,calendar,pdv);
		 
		 
		 try {
			
			 dao.carregarReducaoZ();
			 System.out.println("SUCESSO AO VALIDAR O MOVIMENTO");
			 return dao;
		} catch (Exception e) {
			System.out.println("ERRO AO VALIDAR O MOVIMENTO : " +e.getMessage());
		}
		return null;
	}

	private static void geraXML() {
		 ReducaoZDAONovo daoZ  = validaMovimento();
		 // validation failure was already reported
		 if (daoZ == null) {
			 return;
		 }
		 // The store and date here are the statics just set by validaMovimento, so they match the
		 // loaded reduction.
		 Atualizador atualizador = new  Atualizador(conInt, data, loja, EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		 
		 XML xml = new XML(daoZ.getReducaoZ(), atualizador);
		 try {
			// Only success or failure is reported; the returned bytes are not kept.
			xml.geraBytesZip();
			System.out.println("GERADO COM SUCESSO");
		} catch (Exception e) {
			System.out.println("Erro ao criar xml. "+ e.getMessage());
		}
	}

	private static void consulta() {
		 // Only rows in the waiting situation that already have a send record with a return code
		 // are queried again.
		 String query="SELECT e.tipo_cadastro, E.LOJA, E.NUM_PDV, E.DATA, EE.CODIGO_RETORNO FROM EXPORTACAO_FISCAL E  " +
					"inner JOIN EXPORTACAO_FISCAL_ENVIO EE ON E.CHAVE = EE.CHAVE " +
				"WHERE e.SITUACAO = "
					+ conInt.toString(EnumSituacaoBlocoX.SITUACAO_AGUARDANDO.getCodigo());
				IRecordSet rst = conInt.getRecordSet(query);
				try {
					while(rst.next()){
						
						// A fresh ReducaoZ is built for each row, replacing the previous one in
						// rz.
						rz = new ReducaoZ(conBsp, conLog, conInt, rst.getInt("loja"), rst.getInt("num_pdv"));
						rz.consulta(rst.getDate("DATA"),rst.getString("CODIGO_RETORNO"));
					
						System.out.println("RZ: "+rz.getAtualizador().getData()+" RETORNO "+rz.getAtualizador().getData().getEnmSituacao().getMensagem() );
					}
				} finally {
					Funcoes.closeRecordSet(rst);
				}
	}

	private static void envio() {
		 if (rz == null) {
			 System.out.println("NENHUMA REDUCAO Z CONSULTADA: EXECUTE O CENARIO 2 ANTES DO ENVIO");
			 return;
		 }
		 rz.processa();
		 try {
			 // Any exception while reading the return code, such as a missing send record, counts
			 // as no receipt, and ultimoRecibo keeps its earlier value.
			 ultimoRecibo =  rz.getAtualizador().getAtualizadorEnvio().getCodigoRetorno();
			 System.out.println("RECIBO = "+ultimoRecibo);
		} catch (Exception e) {
			System.out.println("sem retorno do recibo");
		}
	}
	

}
