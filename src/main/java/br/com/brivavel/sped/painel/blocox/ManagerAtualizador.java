/*
 * Drives one Bloco X process record held by an Atualizador. It changes the stored situation or
 * return code, triggers the SPED web service to query or resend, and locates the sent or receipt
 * XML. State changes are persisted through the Atualizador first, and the in-memory data is
 * updated only when that call succeeds. Failures go to erros, which may be shared with the object
 * that built this manager.
 */
package br.com.brivavel.sped.painel.blocox;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.atualizador.AtualizadorData;
import br.com.brivavel.sped.negocio.atualizador.AtualizadorEnvioData;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;
import br.com.brivavel.sped.xml.XMLFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * Esta classe tem por finalidade e recursos de disparar Web Services de acordo
 * com a demanda, consulta, reenvio, etc Tambem possui possibilidades de alterar
 * o status e obter retornos de arquivos.
 */
public class ManagerAtualizador
{
  private Atualizador atualizador;

  /**
   * Error collector; the two-argument constructor lets many managers report into one list, as
   * StatusBlocoX does.
   */
  public Erros erros;

  public ManagerAtualizador(Atualizador atualizador)
  {
    this(atualizador, new Erros());
  }

  public ManagerAtualizador(Atualizador atualizador, Erros erros)
  {
    this.atualizador = atualizador;
    this.erros = erros;
  }

  public void atualizaSituacao(EnumSituacaoBlocoX enmSituacaoBlocoX)
  {
    // A negative result means the persistence failed, so the in-memory situation is left as it was
    // and still matches what was stored.
    if (atualizador.atualizaSituacao(enmSituacaoBlocoX) < 0)
    {
      this.erros.gerarErro("Falha ao alterar a situação do processo.");
      return;
    }
    atualizador.getData().setEnmSituacao(enmSituacaoBlocoX);
  }

  public void atualizaSituacao(String codigoRetorno)
  {
    // Same rule as above, applied to the return code kept in the envio data.
    if (atualizador.atualizaCodigoRetorno(codigoRetorno) < 0)
    {
      this.erros.gerarErro("Falha ao alterar a situação do processo.");
      return;
    }
    atualizador.getAtualizadorEnvio().setCodigoRetorno(codigoRetorno);
  }

  public AtualizadorData getData()
  {
    return atualizador.getData();
  }

  public StringBuilder getMensagem()
  {
    return atualizador.getMensagem();
  }

  public AtualizadorEnvioData getEnvio()
  {
    return this.atualizador.getAtualizadorEnvio();
  }

  /**
   * Faz a requisição para o servidor WEB para disparar o processamento no
   * Web Service.
   */
  private void dispararWebService(String acao, String mensagem)
  {
    try
    {
      String server = Funcoes.getParametro("GERAL.SERVIDORSPED");
      String porta = Funcoes.getParametro("GERAL.PORTASPED");

      URL url = new URL("http://" + server + ":" + porta
          + "/vm_sped_ws/br/com/brivavel/sped/endpoint/" + "responde.jsp?"
          + "acao=" + acao + "&" + "mensagem=" + mensagem);

      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Opening the input stream is what sends the request; the response body is only closed, not
      // read.
      BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      in.close();
    }
    catch (MalformedURLException mux)
    {
      this.erros.gerarErro("Falha ao se comunicar com o WebService SPED. " + mux.getMessage());
    }
    catch (IOException ix)
    {
      this.erros.gerarErro("Falha ao se comunicar com o WebService SPED. " + ix.getMessage());
    }
    catch (NullPointerException ex)
    {
      this.erros.gerarErro("Parâmetros para comunicação com WebService SPED não informados.");
    }
    // Runs after success and after every caught failure, reloading the Atualizador's state.
    this.atualizador.carrega();
  }

  public void dispararConsulta()
  {
    this.erros.inicializar();

    this.atualizaSituacao(EnumSituacaoBlocoX.SITUACAO_AGUARDANDO);
    
    // For stock, the query message is store|date, e.g. 5| followed by the date as dd/MM/yyyy.
    // Redução Z puts the PDV between them, e.g. 5|2|date. Any other process type only gets the
    // situation change and sends nothing.
    if (atualizador.getData().getEnmProcesso() == EnumProcessoBlocoX.PROCESSO_ESTOQUE)
    {
      dispararWebService("sped_estoque_consultar",atualizador.getData().getLoja()+ "|" + UtilDate.format(atualizador.getData().getData(), "dd/MM/yyyy"));
    }
    else if(atualizador.getData().getEnmProcesso() == EnumProcessoBlocoX.PROCESSO_REDUCAOZ)
    {
      dispararWebService("sped_reducaoz_consultar",atualizador.getData().getLoja()+ "|" + atualizador.getData().getNumPdv() +"|"+ UtilDate.format(atualizador.getData().getData(), "dd/MM/yyyy"));
    }
  }

  public void dispararReenvio()
  {
    this.erros.inicializar();

    this.atualizaSituacao(EnumSituacaoBlocoX.SITUACAO_APROCESSAR);
    
    if (atualizador.getData().getEnmProcesso() == EnumProcessoBlocoX.PROCESSO_ESTOQUE)
    {
      // A resend sends no date: only the store for stock, and store|PDV (e.g. 5|2) for Redução Z.
      dispararWebService("sped_estoque_enviar", String.valueOf(this.atualizador.getData().getLoja()));
    }
    else if(atualizador.getData().getEnmProcesso() == EnumProcessoBlocoX.PROCESSO_REDUCAOZ)
    {
      dispararWebService("sped_reducaoz_enviar", this.atualizador.getData().getLoja() + "|"
          + this.atualizador.getData().getNumPdv());
    }
  }

  /**
   * 
   * Recupera o arquivo XML desejado.<br/>
   * 
   * @param isEnvio Se verdadeiro o método retorna o xml que enviamos, isto é,
   *                o nosso envio. Se falso retorna o Recibo
   * @return O arquivo XML desejado, ou null se não foi possível resgatá-lo
   */
  public File getFile(boolean isEnvio)
  {
    this.erros.inicializar();

    String pathFile = "";

    try
    {
      XMLFile xml = new XMLFile(this.atualizador);
      // The flag picks which file XMLFile resolves, and the canonical path makes the returned File
      // absolute.
      pathFile = (isEnvio ? xml.getEnvio() : xml.getRecibo()).getCanonicalPath();
    }
    catch (IOException e)
    {
      this.erros.gerarErro("Erro ao resgatar o XML desejado. " + e.getMessage());
      return null;
    }

    File file = new File(pathFile);
    // A missing file is reported in erros, but the File is still returned; null comes only from
    // the IOException above.
    if (!file.exists())
    {
      this.erros.gerarErro("Arquivo " + file.getName() + " não existe.");
    }
    return file;
  }
}
