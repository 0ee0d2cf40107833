/*
 * Spring MVC controller at /liberacao/estoque for creating, updating, deleting and looking up
 * stock release records by processing date and store, and for listing scheduled releases. Every
 * request goes through one shared LiberacaoEstoque, backed by one integration connection opened
 * when the controller is created. Each handler first writes the request values into the shared
 * data object, then calls the business action, then turns its errors into a MensagemLiberacao.
 * That order matters because the action works on the fields just written.
 */
package br.com.brivavel.sped.endpoint.liberacaoestoque;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.generico.validator.InfoLog02;
import br.com.brivavel.sped.negocio.liberacaoestoque.LiberacaoEstoque;
import br.com.brivavel.sped.negocio.liberacaoestoque.LiberacaoEstoqueDataAuxiliar;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/liberacao/estoque")
public class ControlllerLiberacaoEstoque {

    private LiberacaoEstoque liberacaoEstoque;
    /**
     * Field initializers run before the constructor body, so this connection already exists when
     * LiberacaoEstoque is built. It is closed only in finalize.
     */
    private Conexao conIntegration = Application.getInstance().getNovaConexao("INTEGRACAO");

    public ControlllerLiberacaoEstoque() {
        // A single LiberacaoEstoque and its data object are shared by every request this
        // controller serves, so the methods that write its fields are synchronized.
        liberacaoEstoque = new LiberacaoEstoque(conIntegration);
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    public synchronized MensagemLiberacao insert(@RequestBody LiberacaoEstoqueDataAuxiliar data, HttpServletRequest request) {
        // The data is marked as an insertion before salvar, while update marks it with setEdicao.
        // The stored IP is the caller's remote address taken from the request, not a value from
        // the body.
        liberacaoEstoque.getData().setInclusao();
        liberacaoEstoque.getData().setDataProcesso(data.getDataProcesso());
        liberacaoEstoque.getData().setLoja(data.getLoja());
        liberacaoEstoque.getData().setIp(request.getRemoteAddr());
        liberacaoEstoque.getData().setDataLiberacao(data.getDataLiberacao());
        liberacaoEstoque.salvar();
        // A new message starts as SITUACAO_OK with empty text, so only the error branch changes
        // it.
        MensagemLiberacao mensagemLiberacao = new MensagemLiberacao();
        if (liberacaoEstoque.getErros().getErro()) {
            mensagemLiberacao.setSituacaoLiberacao(EnmSituacaoLiberacao.SITUACAO_ERRO);
            mensagemLiberacao.setMensagem(liberacaoEstoque.getErros().getMensagem());
        }
        return mensagemLiberacao;
    }

    @RequestMapping(method = RequestMethod.PUT)
    @ResponseBody
    public synchronized MensagemLiberacao update(@RequestBody LiberacaoEstoqueDataAuxiliar data, HttpServletRequest request) {
        liberacaoEstoque.getData().setEdicao();
        liberacaoEstoque.getData().setDataProcesso(data.getDataProcesso());
        liberacaoEstoque.getData().setLoja(data.getLoja());
        liberacaoEstoque.getData().setIp(request.getRemoteAddr());
        liberacaoEstoque.getData().setDataLiberacao(data.getDataLiberacao());
        liberacaoEstoque.salvar();
        
        MensagemLiberacao mensagemLiberacao = new MensagemLiberacao();
        if (liberacaoEstoque.getErros().getErro()) {
            mensagemLiberacao.setSituacaoLiberacao(EnmSituacaoLiberacao.SITUACAO_ERRO);
            mensagemLiberacao.setMensagem(liberacaoEstoque.getErros().getMensagem());
        }
        return mensagemLiberacao;
    }

    @RequestMapping(method = RequestMethod.DELETE)
    @ResponseBody
    public synchronized MensagemLiberacao delete(@RequestParam("dataProcesso") @DateTimeFormat(pattern = "yyyy-MM-dd") Date dataProcesso,
            @RequestParam("loja") int loja) {

        // Only date and store are set here. Every other field on the shared data object keeps
        // whatever the previous request left in it.
        liberacaoEstoque.getData().setDataProcesso(dataProcesso);
        liberacaoEstoque.getData().setLoja(loja);
        liberacaoEstoque.excluir();
        
        MensagemLiberacao mensagemLiberacao = new MensagemLiberacao();
        if (liberacaoEstoque.getErros().getErro()) {
            mensagemLiberacao.setSituacaoLiberacao(EnmSituacaoLiberacao.SITUACAO_ERRO);
            mensagemLiberacao.setMensagem(liberacaoEstoque.getErros().getMensagem());
        }
        return mensagemLiberacao;
    }

    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public synchronized LiberacaoEstoqueDataAuxiliar search(@RequestParam("dataProcesso") @DateTimeFormat(pattern = "yyyy-MM-dd") Date dataProcesso,
            @RequestParam("loja") int loja) {

        liberacaoEstoque.getData().setLoja(loja);
        liberacaoEstoque.getData().setDataProcesso(dataProcesso);
        liberacaoEstoque.editar();

        // The processing date is copied before the check, but it is discarded whenever null is
        // returned.
        LiberacaoEstoqueDataAuxiliar data = new LiberacaoEstoqueDataAuxiliar();
        data.setDataProcesso(liberacaoEstoque.getData().getDataProcesso());
        
        // operação 2 indica registro existente carregado
        if (liberacaoEstoque.getData().getOperacao() != InfoLog02.OPERACAO_EDICAO) {
            // With @ResponseBody, Spring writes a null return as an empty response body.
            return null;
        }

        data.setDataLiberacao(liberacaoEstoque.getData().getDataLiberacao());
        data.setIp(liberacaoEstoque.getData().getIp());
        data.setLoja(liberacaoEstoque.getData().getLoja());

        return data;
    }

    @RequestMapping(value = "/agendadas", method = RequestMethod.GET)
    @ResponseBody
    public List<LiberacaoEstoqueDataAuxiliar> findAll() {
        return liberacaoEstoque.getLiberacoesAgendadas();
    }

    @Override
    protected void finalize() throws Throwable {
        Application.getInstance().closeConexao(conIntegration);
    }

}
