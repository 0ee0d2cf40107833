/*
 * Queries, for each selected store, the contributor's pending items on the SC Bloco X web service
 * and collects each raw response with its store code. The store list comes from getQueryLoja. For
 * each row, consultaPendenciaContribuinte builds a ConsultarPendenciasContribuinte message holding
 * the state registration (IE), marshals it with JAXB, signs it with SignatureXML and sends it
 * through BlocoXSoapProxy. possuiPendencia then lets a caller check a response for positive
 * pending or warning counts.
 */
package br.com.brivavel.sped.negocio.pedencia.contribuinte;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.monitory.ManagerRequest;
import br.com.brivavel.sped.monitory.ProcLoja;
import br.com.brivavel.sped.monitory.RunMonitory;
import br.com.brivavel.sped.negocio.signature.SignatureXML;
import br.com.brivavel.sped.xsd.pendencia.contribuinte.ConsultarPendenciasContribuinte;
import br.com.brivavel.sped.xsd.pendencia.contribuinte.ObjectFactory;
import br.com.brivavel.visualstore.utils.AutomacaoAuxiliar;
import br.gov.sc.sef.webservices.wsDfeSiv.BlocoXSoapProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Monta Xml referente à Consulta de Pendencia do Contribuinte
 */
public class PendenciaContribuinte {
  private Conexao conBsp;

  /**
   * Store ranges are read once in the constructor, so the query uses the same ranges for the life
   * of this instance.
   */
  private List<ProcLoja> procLojas;

  public PendenciaContribuinte(Conexao conBsp) throws IOException {
    this.conBsp = conBsp;
    this.procLojas = RunMonitory.getProcLojas();
  }

  /**
   * consulta pendencia contribuinte.
   * 
   * @return xmls de consulta pendencia do contribuinte.
   */
  public List<XMLPendenciaContribuinte> consultaPendenciaContribuinte() {

    List<XMLPendenciaContribuinte> xmlsPendenciaContribuinte = new ArrayList<XMLPendenciaContribuinte>();

    IRecordSet rst = this.conBsp.getRecordSet(getQueryLoja());
    try {
      // An exception for any store ends this loop, so later stores are skipped. The responses
      // already collected are still returned.
      while (rst.next()) {
        String xml = consultaPendenciaContribuinte(rst.getLong("INSCESTADUAL"));
        // The IE is read before the store code. Each entry pairs the store code with the response,
        // or with a null response if the proxy returned one.
        xmlsPendenciaContribuinte.add(new XMLPendenciaContribuinte(rst.getInt("codigo"), xml));
      }

    } catch (Exception e) {
      Sistema.log.write("Erro ao pesquisar lojas. " + e.getMessage());
      e.printStackTrace();

    } finally {
      Funcoes.closeRecordSet(rst);
    }

    return xmlsPendenciaContribuinte;
  }

  /**
   * The ProcLoja ranges are joined with OR, so a store must fall inside any one of them, and it
   * must also be allowed for SC.
   */
  private String getQueryLoja() {

    // The "1 = 0" seed lets every range be appended with "or". With no ProcLoja, the group is
    // false and no store is selected. AND binds tighter than OR, so ranges 1-10 and 20-30 become
    // "1 = 0 or codigo >= 1 and codigo <= 10 or codigo >= 20 and codigo <= 30".
    String query = "SELECT codigo, INSCESTADUAL FROM LOJAS WHERE ( 1 = 0 ";
    for (ProcLoja procLoja : this.procLojas) {
      query += " or codigo >= " + procLoja.getLojasInicio() + " and codigo <= "
          + procLoja.getLojasFim();
    }

    String lojasPermitidas = AutomacaoAuxiliar.getLojasPermitidasPorEstado(conBsp, 0, 9999, "SC");
    // An empty permitted list is replaced by -1 so the IN clause is never empty SQL.
    query += " ) and codigo in ( " + (lojasPermitidas.length() == 0 ? "-1" : lojasPermitidas) + " ) ";

    return query;
  }

  /**
   * Monta o XML assinado da inscrição estadual e consulta a pendência na SEFAZ.
   * 
   * @param inscricaoEstadual Inscrição estadual do contribuinte.
   * @return XML com a resposta do SEFAZ.
   * @throws RemoteException Caso algum problema ocorra.
   */
  private String consultaPendenciaContribuinte(long inscricaoEstadual) throws RemoteException {

    // The IE is formatted with a nine-zero pattern, so shorter numbers are sent with leading
    // zeros.
    String fmtInscricaoEstadual = Funcoes.format(inscricaoEstadual, "000000000");
 
    BlocoXSoapProxy xSoapProxy = new BlocoXSoapProxy();

    ObjectFactory factory = new ObjectFactory();
    ConsultarPendenciasContribuinte.Mensagem mensagem = new ConsultarPendenciasContribuinte.Mensagem();
    mensagem.getContent().add(
        factory.createConsultarPendenciasContribuinteMensagemIE(fmtInscricaoEstadual));

    ConsultarPendenciasContribuinte contribuinte = new ConsultarPendenciasContribuinte();
    contribuinte.setMensagem(mensagem);
    contribuinte.setVersao("1.0");

    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
    try {
      // A JAXB context is built on every call, once per store.
      JAXBContext context = JAXBContext.newInstance(ConsultarPendenciasContribuinte.class);
      Marshaller marshaller = context.createMarshaller();
      marshaller.marshal(contribuinte, arrayOutputStream);

    } catch (JAXBException e) {
      Sistema.log.write("Erro ao gerar xml consulta pendência contribuinte " + fmtInscricaoEstadual
          + " Erro: " + e.getMessage());
      e.printStackTrace();
    }

    // If signing fails, this stays empty and the empty string is still sent to the web service.
    String xmlAssinado = "";
    try {
      xmlAssinado = SignatureXML.assinaXML(arrayOutputStream.toByteArray()).toString();
    } catch (Exception e) {
      Sistema.log.write("Erro ao assinar xml consulta pendência contribuinte "
          + fmtInscricaoEstadual + " Erro: " + e.getMessage());
      e.printStackTrace();
    }

    try {
      // A request is registered before each web-service call, including calls that then fail.
      ManagerRequest.addRequest();

      return xSoapProxy.consultarPendenciasContribuinte(xmlAssinado);

    } catch (RemoteException e) {
      Sistema.log.write("Erro ao consultar pendência contribuinte " + fmtInscricaoEstadual
          + " Erro: " + e.getMessage());

      // The error is rethrown after logging. This ends the store loop in the public
      // consultaPendenciaContribuinte.
      throw e;
    }
  }

  /**
   * Verifica nas tags QuantidadePendencias e QuantidadeAvisos se existe um valor maior que zero.
   * 
   * @param xml Xml.
   * @return true se existir.
   */
  public boolean possuiPendencia(String xml) {
    // Either a positive pending count or a positive warning count is enough to return true.
    if (possuiPendenciaToken(xml, "QuantidadePendencias")
        || possuiPendenciaToken(xml, "QuantidadeAvisos")) {
      return true;
    }

    return false;
  }

  private boolean possuiPendenciaToken(String xml, String token) {
    // Splitting on the tag name leaves the tag value between the pieces. For example,
    // "<QuantidadePendencias>3</QuantidadePendencias>" splits into "<", ">3</" and ">". After
    // removing angle brackets and slashes, these become "", "3" and "", and 3 > 0 returns true.
    // Any other piece that reduces to a positive integer also counts.
    String[] pendencia = xml.split(token);

    for (String p : pendencia) {
      p = p.replaceAll("<", "").replaceAll(">", "").replaceAll("/", "");
      if (Funcoes.isInt(p) && Integer.parseInt(p) > 0)
        return true;
    }

    return false;
  }

}
