/*
 * Validates the store number and an optional automatic flag, then delegates all work to a new
 * EstoqueConsultar. That endpoint gets this one's three connections and a rebuilt argument array,
 * and its reply is returned unchanged.
 */
package br.com.brivavel.sped.endpoint.estoque;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.endpoint.EndPoint;
import br.com.brivavel.sped.endpoint.mensagem.Mensagem;

public class EstoqueEnviar extends EndPoint {

    private Erros erros = new Erros();
    private int loja;
    private Mensagem msg = new Mensagem();
    private boolean automatico;

    @Override
    public String processar(String[] param) {
        validarParam(param);
        if (erros.getErro()) {
            return msg.get(erros);
        }
        fillProcesso(param);

        //------- EstoqueConsultar -----------
        EstoqueConsultar eConsultar = new EstoqueConsultar();
        // The connections must be set before processar, because EstoqueConsultar reads them
        // through its getters inside that call.
        eConsultar.setConexaoInt(getConexaoInt());
        eConsultar.setConexaoLog(getConexaoLog());
        eConsultar.setConexaoBsp(getConexaoBsp());
        // Slot 3 carries the flag that EstoqueConsultar reads as param[3]. "1" means automatic,
        // and "2" is read back as false. Slots 1 and 2 are left empty.
        return eConsultar.processar(new String[]{String.valueOf(loja), "", "", automatico ? "1" : "2"});
    }

    private void validarParam(String[] param) {
        erros.inicializar();

        // Returning here keeps param[0] from being read on an empty array.
        if (param.length < 1) {
            erros.gerarErro("Parâmetro Loja inválido.");
            return;
        }

        if (!Funcoes.isInt(param[0])) {
            erros.gerarErro("Parâmetro Loja inválido.");
        }

        // If the fourth argument is missing, the exception is swallowed and automatico keeps its
        // previous value. That value is false on a fresh instance.
        try {
            automatico = param[3].trim().equals("1");
        } catch (Exception e) {

        }
    }

    private void fillProcesso(String[] param) {
        loja = Integer.parseInt(param[0]);
    }

    public Erros getErros() {
        return erros;
    }

}
