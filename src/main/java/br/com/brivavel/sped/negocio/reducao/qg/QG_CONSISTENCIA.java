/*
 * Console tool that checks whether Reduction Z data can be loaded for chosen stores, PDVs and
 * dates, and prints the state of each PDV. main initializes the application from a configuration
 * file, opens the main and log connections, and loops over menu choices until 0 is entered. Option
 * 1 either loads one given date, or it builds a WHERE clause from the given values and loads every
 * matching exportacao_fiscal row. Option 2 prints each PDV with its state as computed by
 * ConsisteLog2. All state lives in static fields that the menu sets before each call.
 */
package br.com.brivavel.sped.negocio.reducao.qg;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.reducao.ReducaoZDAONovo;
import br.com.brivavel.visualstore.log.consistencia.ConsisteLog2;
import br.com.brivavel.visualstore.log.consistencia.ConsisteLogValores;

import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

public class QG_CONSISTENCIA
{
	static Conexao conBsp;
	static Conexao conLog;
	static Conexao conInt;
	
	static int loja , pdv;
	static Date data;
	
	static Scanner scan;
	
	public static void main(String[] args) throws Exception 
	{
		Application.ArquivoConf = "C:\\WINDOWS\\SYSTEM32\\vm_sped_ws.conf";
		Application.initialize();
		
		conBsp = Application.getInstance().getNovaConexao();
		conLog = Application.getInstance().getNovaConexaoLog();
		
		scan = new Scanner(System.in);
		
		int cenario = 0;
		
		do 
		{
			System.out.println("ESCOLHA UM CENARIO  \n1- VERIFICA DADOS \n2 - ESTADO PDVS \n 0 - SAIR");
			
			// Integer.parseInt throws on input that is not a number, and that ends the program.
			cenario = Integer.parseInt(scan.next());
			
			switch(cenario)
			{
			case 1 : 
			{
				System.out.println("LOJA PDV DATA PROCURA(0 - NAO, 1 - SIM)");
				
				loja = Integer.parseInt(scan.next());
				pdv = Integer.parseInt(scan.next());
				// Dates are typed as day/month/year, for example 05/03/2019.
				data = UtilDate.strToDate(scan.next(), "dd/MM/yyyy");
				
				// Only the exact token "1" turns on the search mode.
				boolean procura = scan.next().trim().equals("1");
				
				consistencia(procura);
				
				break;
			}
			case 2 : 
			{
				System.out.println("LOJA PDV DATA");
				
				loja = Integer.parseInt(scan.next());
				pdv = Integer.parseInt(scan.next());
				data = UtilDate.strToDate(scan.next(), "dd/MM/yyyy");
				
				estadoPdv();
				
				break;
			}
			case 0 : 
			{
				Application.getInstance().closeConexao(conBsp);
				Application.getInstance().closeConexao(conLog);
				Application.getInstance().closeConexao(conInt);
				System.out.println("bye");
				// System.exit ends the process here, so the loop condition is never reached with
				// 0.
				System.exit(0);
			}
			}

		} while(cenario != 0);
	}
	
	private static void estadoPdv()
	{
		ConsisteLog2 objConsisteLog = new ConsisteLog2(conLog , conBsp , null);
		objConsisteLog.setNl(loja);
		objConsisteLog.setDt(data);
		objConsisteLog.setPdv(pdv);
		objConsisteLog.consistir(false);
		
		for (ConsisteLogValores valores : objConsisteLog.valores) 
		{
			System.out.println(valores.pdv + " "  + valores.estado);
		}
	}

	private static void consistencia(boolean procura) 
	{
		if(!procura)
		{
			chamaRz(data, loja, pdv);
			return;
		}
		
		// The integration connection is opened on the first search and then reused.
		if(conInt == null)
		{
			conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
		}
		
		// filters are only added for the informed values
		String where = "WHERE ";
		
		// Each filter ends with "and" because the fixed lower bound on data always closes the
		// clause; with loja 3, pdv 0 and a date, the result is "WHERE  LOJA = 3 and  DATA = ...
		// AND  data >= ...".
		if(loja > 0)
		{
			where += " LOJA = " + conInt.toString(loja) + " and ";
		}
		
		if(pdv > 0)
		{
			where += " NUM_PDV = " + conInt.toString(pdv) + " and ";
		}
		
		if(data != null)
		{
			where += " DATA = " + conInt.toString(data) + " AND ";
		}
		
		where += " data >= " + conInt.toString(UtilDate.strToDate("01/06/2018", "dd/MM/yyyy"));
		
		consistencia(where);
	}
	
	private static void consistencia(String where)
	{
		IRecordSet rst = conInt.getRecordSet("SELECT * FROM EXPORTACAO_FISCAL " + where);
		
		System.out.println("iniciando consulta");
		
		while(rst.next())
		{
			// Each matching row is loaded on its own, so one failure does not stop the remaining
			// rows.
			chamaRz(rst.getDate("data"), rst.getInt("loja"), rst.getInt("num_pdv"));
		}
		
		rst.close();
	}
	
	/**
	 * A NullPointerException from carregarReducaoZ carries the failure message, which is printed
	 * after the ERRO line; any other exception propagates.
	 */
	private static void chamaRz(Date data, int loja, int pdv)
	{
		Calendar dataCalendar = Calendar.getInstance();
		dataCalendar.setTime(data);
		
		ReducaoZDAONovo dao = new ReducaoZDAONovo(conBsp, conLog, loja, dataCalendar, pdv);
		
		try
		{
			dao.carregarReducaoZ();
			
			System.out.println(" SUCESSO " +
								loja + " " +
								pdv + " " +
								data);
		}
		catch (NullPointerException e)
		{
			System.out.println("ERRO ***** " + loja + " " +
					pdv + " " +
					data);
			
			System.out.println(e.getMessage());
		}
	}
}
