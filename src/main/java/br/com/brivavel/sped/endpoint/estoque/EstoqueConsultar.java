/*
 * Validates a store number from the argument array and builds a stock object for that store. It
 * then starts a background stock consultation thread and answers with a message built from the
 * store's pending count. A validation error returns an error message before any connection is
 * used. The thread is started but not joined, so the count is read while the consultation may
 * still be running.
 */
package br.com.brivavel.sped.endpoint.estoque;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.endpoint.EndPoint;
import br.com.brivavel.sped.endpoint.mensagem.processo.MensagemEstoque;
import br.com.brivavel.sped.monitory.RunConsulta;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.estoque.Estoque;

public class EstoqueConsultar extends EndPoint {

    private Erros erros = new Erros();
    private int loja;
    private MensagemEstoque msg = new MensagemEstoque();

    @Override
    public String processar(String[] param) {
        validarParam(param);
        if (erros.getErro()) {
            return msg.get(erros);
        }

        fillProcesso(param);
        Estoque estoque = new Estoque(getConexaoBsp(), getConexaoInt(), loja);
        Thread t = new Thread(
                new RunConsulta(
                        getConexaoBsp(),
                        getConexaoLog(),
                        getConexaoInt(),
                        EnumProcessoBlocoX.PROCESSO_ESTOQUE));
        t.start();
        int qtdPendencias = estoque.getPendencias();
        return msg.pendencia(qtdPendencias);
    }

    private void validarParam(String[] param) {
        erros.inicializar();

        // The length check comes first so that, through short-circuit evaluation, param[0] is
        // never read on an empty array.
        if ((param.length < 1) || (!Funcoes.isInt(param[0]))) {
            erros.gerarErro("Parâmetro Loja inválido.");
        }
    }

    private void fillProcesso(String[] param) {
        loja = Integer.parseInt(param[0]);

        try {
            // The fourth argument is optional. If it is missing, any exception is swallowed and
            // setAutomatico is not called. Only "1" after trimming means automatic, so " 1 " gives
            // true and "2" gives false.
            msg.setAutomatico(param[3].trim().equals("1"));
        } catch (Exception e) {
        }
    }

    public Erros getErros() {
        return erros;
    }
}
