/*
 * Checks the store and PDV numbers, then reports pending items in priority order. Reduction Z
 * pendencies for that store and PDV are checked first. Only when their count is within the allowed
 * amount does it look at stock pendencies for the store. Each reply therefore describes exactly
 * one of the two checks.
 */
package br.com.brivavel.sped.endpoint.geral;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.endpoint.EndPoint;
import br.com.brivavel.sped.endpoint.mensagem.Mensagem;
import br.com.brivavel.sped.endpoint.mensagem.processo.MensagemEstoque;
import br.com.brivavel.sped.endpoint.mensagem.processo.MensagemReducaoZ;
import br.com.brivavel.sped.negocio.estoque.Estoque;
import br.com.brivavel.sped.negocio.reducao.ReducaoZ;

public class GeralConsultar extends EndPoint {

    private Erros erros = new Erros();
    private int loja;
    private int numPdv;

    @Override
    public String processar(String[] param) {
        validarParam(param);
        if (erros.getErro()) {
            return new Mensagem().get(erros);
        }

        fillProcesso(param);

        //----------_REDUÇÃO Z_-----------
        ReducaoZ reducaoZ = new ReducaoZ(
                getConexaoBsp(), 
                getConexaoLog(), 
                getConexaoInt(), 
                loja,
                numPdv);
        MensagemReducaoZ mensagemReducaoZ = new MensagemReducaoZ();
        int qtdPendencias;
        // The test is strictly greater-than, so a count equal to the allowed amount falls through
        // to the stock check. With an allowed amount of 2, a count of 2 goes on to stock, while a
        // count of 3 returns the Reduction Z message.
        if ((qtdPendencias = reducaoZ.getPendencias()) > mensagemReducaoZ.getQuantidadePermitida()) {
            return mensagemReducaoZ.pendencia(qtdPendencias);
        } 

        //----------_ESTOQUE_----------
        MensagemEstoque mensagemEstoque = new MensagemEstoque();
        Estoque estoque = new Estoque(getConexaoBsp(), getConexaoInt(), loja);
        return mensagemEstoque.pendencia(estoque.getPendencias());
    }

    /**
     * The early return keeps param[0] and param[1] from being read on a short array. Both numeric
     * checks always run, so one call can record two errors.
     */
    private void validarParam(String[] param) {
        if (param.length < 2) {
            erros.gerarErro("Quantidade de parâmetros inválida. Esperado Loja e Pdv");
            return;
        }

        if (!Funcoes.isInt(param[0])) {
            erros.gerarErro("Parâmetro Loja inválida.");
        }

        if (!Funcoes.isInt(param[1])) {
            erros.gerarErro("Parâmetro Pdv inválido.");
        }
    }

    /**
     * This relies on validarParam having accepted both values as integers.
     */
    private void fillProcesso(String[] param) {
        loja = Integer.parseInt(param[0]);
        numPdv = Integer.parseInt(param[1]);
    }

    public Erros getErros() {
        return erros;
    }

}
