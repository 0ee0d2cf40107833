/*
 * Runs the Bloco X status panel search. The filters in data become a WHERE clause, and each
 * matching EXPORTACAO_FISCAL row becomes an Atualizador wrapped in a ManagerAtualizador. These are
 * kept in a map keyed by the record key, and find must run before the key-based actions, which
 * look a key up and delegate to its manager. conInt serves the fiscal tables and message bodies,
 * while conBsp is used only for the list of permitted stores. One Erros instance is shared by the
 * panel and every manager it creates.
 */
package br.com.brivavel.sped.painel.blocox;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;
import br.com.brivavel.visualstore.utils.AutomacaoAuxiliar;

import java.util.LinkedHashMap;

public class StatusBlocoX
{
  private Conexao conInt;

  private Conexao conBsp;

  public StatusBlocoXData data;

  /**
   * Kept in the order rows arrive (date, store, PDV). A repeated key replaces the earlier entry,
   * and lookups need the exact double value.
   */
  private LinkedHashMap<Double, ManagerAtualizador> listAtualizador;

  public Erros erros;

  public StatusBlocoX(Conexao conBsp, Conexao conInt)
  {
    this.conBsp = conBsp;
    this.conInt = conInt;
    this.data = new StatusBlocoXData();
    this.listAtualizador = new LinkedHashMap<Double, ManagerAtualizador>();
    this.erros = new Erros();
  }

  public void find()
  {
    // Entries from the previous search are dropped before the new one.
    this.listAtualizador.clear();
    
    IRecordSet rst = this.conInt.getRecordSet(makeQuery());
    
    try
    {
      // An empty result is reported as an error and leaves the map empty.
      if (!rst.next())
      {
        this.erros.gerarErro("Consulta não possui retorno.");
        return;
      }
      do
      {
        addAtualizador(rst);
      }
      while (rst.next());
    }
    catch (Exception e)
    {
      this.erros.gerarErro("Erro ao pesquisar processos. " + e.getMessage());
    }
    finally
    {
      Funcoes.closeRecordSet(rst);
    }
  }

  private void addAtualizador(IRecordSet rst)
  {
    // The process type comes from the filter rather than the row, so every entry in one search
    // shares it.
    Atualizador atualizador = new Atualizador(this.conInt, rst.getDate("data"),
        rst.getInt("LOJA"), rst.getInt("NUM_PDV"), this.data.getEnmProcesso());
    atualizador.getData().setEnmSituacao(
        EnumSituacaoBlocoX.getEnumByCodigo(rst.getByte("SITUACAO")));
    atualizador.getAtualizadorEnvio().setCodigoRetorno(rst.getString("CODIGO_RETORNO"));
    atualizador.getAtualizadorEnvio().setDataConsulta(rst.getDate("DATA_ULTIMA_CONSULTA"));
    atualizador.getAtualizadorEnvio().setDataEnvio(rst.getDate("DATA_ENVIO"));
    atualizador.getAtualizadorEnvio().setUsuario(rst.getInt("USUARIO"));
    // The message body is read with a second query while the outer record set is still open on the
    // same connection.
    atualizador.setMensagem(getCorpo(atualizador.getData().getKey()));
    // Passing this.erros makes failures of per-record actions visible through the panel's erros.
    this.listAtualizador.put(atualizador.getData().getKey(), new ManagerAtualizador(atualizador, erros));
  }

  private String makeQuery()
  {
    // The LEFT JOIN keeps records that have no envio row; for those, the envio columns are empty.
    return "SELECT e.*, ee.* FROM EXPORTACAO_FISCAL e  LEFT JOIN EXPORTACAO_FISCAL_ENVIO ee ON e.CHAVE = ee.CHAVE "
        + makeWhere() + " ORDER BY E.DATA , E.LOJA, E.NUM_PDV ";
  }

  private StringBuilder getCorpo(double chave)
  {
    StringBuilder mensagem = new StringBuilder();
    // Body chunks are appended in sequencial order to rebuild the full message; with no rows, an
    // empty builder is returned.
    IRecordSet rst = this.conInt
        .getRecordSet("SELECT CORPO FROM EXPORTACAO_FISCAL_MENSAGEM " + "WHERE CHAVE = "
            + this.conInt.toString(chave) + " order by sequencial ");
    try
    {
      while (rst.next())
      {
        mensagem.append(rst.getString("corpo"));
      }
    }
    finally
    {
      Funcoes.closeRecordSet(rst);
    }
    return mensagem;
  }

  private String makeWhere()
  {
    // The store and date bounds are inclusive. The PDV bounds below are added only for Redução Z.
    String qWhere = " WHERE e.LOJA >= " + this.conInt.toString(this.data.getLojaIni())
        + " AND e.LOJA <= " + this.conInt.toString(this.data.getLojaFim()) + " AND e.DATA >= "
        + this.conInt.toString(this.data.getDataIni()) + " AND e.DATA <= "
        + this.conInt.toString(this.data.getDataFim()) + " AND e.TIPO_CADASTRO = "
        + this.conInt.toString(this.data.getEnmProcesso().getTipoCadastro());

    if (this.data.getEnmProcesso() == EnumProcessoBlocoX.PROCESSO_REDUCAOZ)
      qWhere += " AND e.NUM_PDV >= " + this.conInt.toString(this.data.getPdvIni()) + " AND e.NUM_PDV <= "
          + this.conInt.toString(this.data.getPdvFim());

    // A blank recibo adds no filter. A non-blank one also drops records with no envio row, because
    // ee.CODIGO_RETORNO is then NULL and fails the equality.
    if (!this.data.getRecibo().isEmpty())
      qWhere += " AND ee.CODIGO_RETORNO = " + this.conInt.toString(this.data.getRecibo());

    // Each unchecked situation flag excludes that situation, so with all five flags false, only
    // records in some other situation remain.
    if (!this.data.isAguardando())
      qWhere += " AND e.SITUACAO <> "
          + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_AGUARDANDO.getCodigo());

    if (!this.data.isSucesso())
      qWhere += " AND e.SITUACAO <> "
          + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_SUCESSO.getCodigo());

    if (!this.data.isErro())
      qWhere += " AND e.SITUACAO <> "
          + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_ERRO.getCodigo());

    if (!this.data.isProcessa())
      qWhere += " AND e.SITUACAO <> "
          + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_APROCESSAR.getCodigo());

    if (!this.data.isProcessando())
      qWhere += " AND e.SITUACAO <> "
          + this.conInt.toString(EnumSituacaoBlocoX.SITUACAO_PROCESSANDO.getCodigo());

    // The store range is intersected with the stores permitted for the state SC.
    String lojas = AutomacaoAuxiliar.getLojasPermitidasPorEstado(this.conBsp,
        this.data.getLojaIni(), this.data.getLojaFim(), "SC");
    // An empty permitted list becomes IN ( -1), which keeps the SQL valid while restricting
    // results to store -1.
    qWhere += " AND E.LOJA IN ( " + (lojas.trim().isEmpty() ? " -1" : lojas) + ") ";

    return qWhere;
  }

  public LinkedHashMap<Double, ManagerAtualizador> getListAtualizador()
  {
    return this.listAtualizador;
  }

  public void atualizarSituacao(double key, EnumSituacaoBlocoX enmSituacaoBlocoX)
  {
    // The error list is not cleared here, so this error adds to any already recorded.
    ManagerAtualizador atualizador = this.listAtualizador.get(key);
    if (atualizador == null)
    {
      this.erros.gerarErro("Atualizador não encontrado.");
      return;
    }
    atualizador.atualizaSituacao(enmSituacaoBlocoX);
  }

  public void reeenviar(double key)
  {
    // Errors are cleared first. A key the last find did not load is reported, and nothing is sent.
    this.erros.inicializar();

    ManagerAtualizador atualizador = this.listAtualizador.get(key);

    if (atualizador == null)
    {
      this.erros.gerarErro("Atualizado não encontrado.");
      return;
    }
    atualizador.dispararReenvio();
  }

  public void consultar(double key)
  {
    this.erros.inicializar();

    ManagerAtualizador atualizador = this.listAtualizador.get(key);

    if (atualizador == null)
    {
      this.erros.gerarErro("Atualizado não encontrado.");
      return;
    }
    atualizador.dispararConsulta();
  }

  public ManagerAtualizador getAtualizador(double key)
  {
    return this.listAtualizador.get(key);
  }
}
