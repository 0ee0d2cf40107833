/*
 * Throttles record processing across all Integrador threads through one static, synchronized
 * counter.
 */
package br.com.brivavel.sped.monitory;

import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;

import java.util.Date;

public class ManagerRequest {
    private static final int QUANTIDADEMAXIMOAPROCESSOSATIVOS = Integer.parseInt(Funcoes.getParametro("GERAL.QUANTIDADEMAXIMAPROCESSOS", "900"));
    private static final int TEMPOESPERAPROCESSO = Integer.parseInt(Funcoes.getParametro("GERAL.TEMPOESPERAPROCESSOS", "3600"));
    private static Date dataUltimoProcessoAtivado = UtilDate.strToDate("01/01/1980", "dd/MM/yyyy");
    /**
     * Starts at -1 so the first call brings it to 0, which means that with the default limit of
     * 900 the 901st call is the first to reach the check.
     */
    private static int quantidadeProcessosAtivados = -1;

    public static synchronized void addRequest() {
        ++quantidadeProcessosAtivados;
        if(quantidadeProcessosAtivados >= QUANTIDADEMAXIMOAPROCESSOSATIVOS) {
            if(UtilDate.getDiferencaEntreDatas(dataUltimoProcessoAtivado, UtilDate.now(), (byte)2) < TEMPOESPERAPROCESSO) {
                try {
                    // Sleeps while holding the class lock, so other addRequest callers wait too,
                    // and the default 3600 gives 3,600,000 ms.
                    Thread.sleep(TEMPOESPERAPROCESSO * 1000);
                } catch (InterruptedException e) {
                    //Não faz nada
                }
                
            }

            quantidadeProcessosAtivados = 0;
        }

        dataUltimoProcessoAtivado = UtilDate.now();
    }
}
