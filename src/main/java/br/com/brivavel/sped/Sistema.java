/*
 * Holds the service's identity constants, a shared execution log and its startup steps.
 * inicializar starts monitoring first, then starts a SituacaoBlocoX on its own thread only when
 * SPED.USABLOCOX begins with S. FileNotFoundException and other IOExceptions from the monitor are
 * logged, and the e-mail step still runs. getSistema creates one instance lazily on first call.
 * doubleRound is a static half-up rounding helper.
 */
package br.com.brivavel.sped;

import br.com.maxicode.log.GravaLogExecucao;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.validator.ISistema;
import br.com.brivavel.sped.monitory.RunMonitory;
import br.com.brivavel.sped.negocio.email.situacao.blocox.SituacaoBlocoX;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

public class Sistema implements ISistema {
	
	private static ISistema sistema = null;

	public static Date DATA_COMPILACAO = UtilDate.strToDate("07/06/2019", "dd/MM/yyyy");
	/**
	 * Remains null unless SPED.USABLOCOX enables it.
	 */
	private static SituacaoBlocoX situacaoBlocoX;

	public static final byte SISTEMA_CODIGO = 66;		
	public static final String SISTEMA_NOME = "Webservice SPED";
	
	public static final int VERSAO_APP        = 20022;
	
	public static final GravaLogExecucao log = new GravaLogExecucao();
	
	public static void inicializar() throws Exception {
		inicializarMonitoramento();
		inicializarEmail();
	}

	private static void inicializarEmail() {
		String param = Funcoes.getParametro("SPED.USABLOCOX", "").trim().toUpperCase();
		log.write("SPED.USABLOCOX: "+param);
		
		// After trim and upper-casing, "s", " Sim" and "SIM" all pass; the empty default does not.
		if (param.startsWith("S")) {
			situacaoBlocoX = new SituacaoBlocoX();
			new Thread(situacaoBlocoX).start();
		}
	}

	private static void inicializarMonitoramento() {
		try {
			RunMonitory.startMonitory();
		} catch (FileNotFoundException e) {
			log.write(e.getMessage());
		} catch (IOException e) {
			log.write(e.getMessage());
		}
	}
	
	public static ISistema getSistema() {
		if (sistema == null) {
			sistema = new Sistema();
		}
		
		return sistema;
		
	}

	public byte getId() {
		return SISTEMA_CODIGO;
	}
	
	public String getNome() {
		return SISTEMA_NOME;
	}
	
	public int getVersao() {
		return VERSAO_APP;
	}
	
	/**
	 * The 1e-12 nudge pushes
	 * binary values just below a half upward, e.g. 2.675 stored as 2.67499999... rounds to 2.68
	 * with 2 places.
	 */
	public static double doubleRound(double valor, int casasDecimais) {
		
		BigDecimal bd = new BigDecimal(valor + 0.000000000001);
		// Scale may be negative: 1234.5 with -2 places gives 1200.
		bd = bd.setScale(casasDecimais, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Only starts monitoring; the SituacaoBlocoX thread is not started here.
	 */
	public static void main(String[] args) {
		
		try {
			RunMonitory.startMonitory();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}	

}
