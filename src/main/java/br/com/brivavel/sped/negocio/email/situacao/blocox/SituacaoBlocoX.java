package br.com.brivavel.sped.negocio.email.situacao.blocox;

import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.visualstore.cadastro.email.notificacao.TipoEmailEnvio;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

//implementar Interface Runnable para rodar como Thread
public class SituacaoBlocoX  implements Runnable{

	/**
	 * Times as "HH:mm" strings, loaded once from the parameter. A TreeSet keeps them sorted by
	 * text, so "9:00" sorts after "10:00" unless the hour has two digits.
	 */
	private SortedSet<String> horaRoda;
	
	@Override
	public void run() {
		fillHora();
		// sem horário válido em SPED.HORAENVIAEMAIL não há o que enviar: a thread termina
		if (horaRoda.isEmpty()) {
			return;
		}
		while (true) { //mantém a thread rodando eternamente
			try { //tratamento de exceção
				// The wait is worked out again on every pass, so each run aims at the next time
				// that has not yet passed.
				Thread.sleep(calculaDif()); //uso do metodo sleep da classe Thread, onde o sistema espera pelo valor de milisegundos referenciados como parâmetro
				action(); //função para executar as tarefas pertinentes ao sistema				
			} 
			catch (Exception e){
				e.printStackTrace(); //exibe a interrupção da espera ou o erro do envio, caso ocorra, e segue para o próximo horário
			} 
		}
		
	}

	/**
	 * Função que calcula a diferença em milisegundos, até o momento de iniciar a nova tarefa
	 * @return - retorna o valor em milisegundos com a diferença
	 */
	public long calculaDif(){
		fillHora();
		long proxRetorno = 0;
		
		// Takes the first time, in text order, that is still ahead of now. For example, at 10:30
		// with {"08:00","12:00"} it stops at 12:00, about 5400000 ms away.
		for(String hora : horaRoda) {
			proxRetorno = (long) calculaDiff(UtilDate.now(), hora, (byte) 1);
			if (proxRetorno > 0) {
				break;
			}
		}
		
		// Also true when every time today has passed or falls right on now.
		if (proxRetorno <= 0) {
			// todos os horarios de hoje ja passaram: espera ate o primeiro horario de amanha
			Date amanha = UtilDate.addDiasData(UtilDate.now(), 1);
			proxRetorno = (long) UtilDate.getDiferencaEntreDatas(UtilDate.now(),
					UtilDate.strToDate(UtilDate.format(amanha, "dd/MM/yyyy") + " " + horaRoda.first() + ":00",
							"dd/MM/yyyy HH:mm:ss"),
					(byte) 1);
		}

		return proxRetorno;		//   milisegundos ate o proximo retorno
	}
	
	private double calculaDiff(Date data, String hora, byte tipoDataretorno) {
		return  UtilDate.getDiferencaEntreDatas(data, 
					UtilDate.strToDate(UtilDate.format(data, "dd/MM/yyyy") + " " + hora + ":00", 
							"dd/MM/yyyy HH:mm:ss"), 
					tipoDataretorno);
	}
	
	/**
	 * Runs only once. A later change to SPED.HORAENVIAEMAIL is not picked up until a new instance
	 * is made.
	 */
	public void fillHora() {
		
		if (horaRoda != null) {
			return;
		}
		
		this.horaRoda = new TreeSet<String>() ;
		
		// With an empty parameter the split gives one empty string, which fails validation and
		// leaves the set empty.
		for(String hora : Funcoes.getParametro("SPED.HORAENVIAEMAIL", "").split(",")) {
			if (validaParamHora(hora)) {
				horaRoda.add(hora);	
			}
		}
	}
	
	/**
	 * Valida se o parametro foi escrito na interface está correto.
	 * @param hora - String com o padrão de horarios a ser validado
	 */
	private boolean validaParamHora(String hora) {
		try {
			// Anything after the second ':' is ignored, and a missing minute part throws and
			// returns false.
			String[] hSplit = hora.split(":");
			int pHora = Integer.parseInt(hSplit[0]);
			int pMinuto = Integer.parseInt(hSplit[1]);
			
			if (pHora < 0 || pHora > 59 || pMinuto < 0 || pMinuto > 59) {
				return false;
			}
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Função com as ações a serem executadas pela Thread.
	 */
	private void action() {
		dispararNotificacao(TipoEmailEnvio.SITUACAO_BLOCOX_GERAL_REDUCAOZ, EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		dispararNotificacao(TipoEmailEnvio.SITUACAO_BLOCOX_GERAL_ESTOQUE, EnumProcessoBlocoX.PROCESSO_ESTOQUE);
	}
	
	private void dispararNotificacao(TipoEmailEnvio tipoEmailEnvio, EnumProcessoBlocoX enumProcessoBlocoX) {
		SituacaoBlocoXNotifica sNotifica = new SituacaoBlocoXNotifica(tipoEmailEnvio, enumProcessoBlocoX);
		sNotifica.carrega();
		sNotifica.envia();

	}
}
