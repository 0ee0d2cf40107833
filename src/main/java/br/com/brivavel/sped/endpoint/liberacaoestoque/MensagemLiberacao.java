/*
 * Response body for the stock release controller, holding an outcome and a text. It starts as a
 * success with an empty message.
 */
package br.com.brivavel.sped.endpoint.liberacaoestoque;

public class MensagemLiberacao {

    private EnmSituacaoLiberacao situacaoLiberacao;
    private String mensagem;

    public MensagemLiberacao() {
        situacaoLiberacao = EnmSituacaoLiberacao.SITUACAO_OK;
        mensagem = "";
    }

    public EnmSituacaoLiberacao getSituacaoLiberacao() {
        return situacaoLiberacao;
    }

    public void setSituacaoLiberacao(EnmSituacaoLiberacao situacaoLiberacao) {
        this.situacaoLiberacao = situacaoLiberacao;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        // Only "\n" is removed, so "a\nb" becomes "ab" and any "\r" stays. A null argument throws
        // NullPointerException.
        this.mensagem = mensagem.replace("\n", "");
    }

}
