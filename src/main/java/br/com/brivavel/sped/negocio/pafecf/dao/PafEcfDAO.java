package br.com.brivavel.sped.negocio.pafecf.dao;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.Sistema;

import java.util.Calendar;

/**
 * DAO para {@link IPafEcf}
 */
public class PafEcfDAO {

  /**
   * PDV
   */
  private final int numPdv;

  /**
   * Número da loja
   */
  private final int loja;

  /**
   * Data de referência para consulta.
   */
  private final Calendar dataReferencia;

  /**
   * Conexão.
   */
  private Conexao conBsp;

  /**
   * Cria uma nova instância.
   * 
   * @param conBsp Conexão.
   * @param loja Loja.
   * @param dataReferencia Data de referência.
   */
  public PafEcfDAO(Conexao conBsp, int loja, Calendar dataReferencia) {
    // A PDV of 0 means no specific PDV, so the query matches any row of the store that has a
    // non-null nrocredenciamento.
    this(conBsp, loja, 0, dataReferencia);
  }

  /**
   * Cria uma nova instância.
   * 
   * @param conBsp Conexão.
   * @param loja Loja.
   * @param numPdv Numero do PDV
   * @param dataReferencia Data de referência.
   */
  public PafEcfDAO(Conexao conBsp, int loja, int numPdv, Calendar dataReferencia) {
    this.conBsp = conBsp;
    this.loja = loja;
    this.numPdv = numPdv;
    this.dataReferencia = dataReferencia;
  }

  /**
   * Popula o objeto com o conteúdo fornecido pela consulta na tabela CONFIG_BLOCOX.
   * 
   * @param pafEcf Objeto que será populado.
   * @throws NullPointerException Lança essa exceção caso não exista.
   */
  public void popular(IPafEcf pafEcf) throws NullPointerException {
    // The first branch always brings the LOJA = 0 / NUM_PDV = 0 row, which acts as a global
    // default; the second brings rows for the reference date and store.
    String query = " SELECT nrocredenciamento, LOJA, NUM_PDV from (SELECT nrocredenciamento, LOJA, NUM_PDV FROM CONFIG_BLOCOX "
        + " where LOJA = 0 AND NUM_PDV = 0 "
        + " UNION ALL SELECT nrocredenciamento, LOJA, NUM_PDV FROM CONFIG_BLOCOX "
        + " WHERE DATA_INI = " + this.conBsp.toString(this.dataReferencia.getTime()) + " AND LOJA = " 
        + this.conBsp.toString(this.loja);
    
    // Only a positive PDV narrows the query; zero or negative falls back to any PDV with a filled
    // number.
    if (this.numPdv > 0)
      query += " AND NUM_PDV = " + this.conBsp.toString(this.numPdv) + " ";
    else
      query += " AND nrocredenciamento IS NOT NULL ";
    
    // Descending order puts the most specific row (highest store, then PDV) first, so the 0/0
    // default is read only when nothing else matched.
    query += " ) tab order by loja desc, num_pdv desc ";

    IRecordSet rst = this.conBsp.getRecordSet(query);
    try {
      // Only the first row is used; the number is zero-padded to 15 digits, e.g. 123 becomes
      // "000000000000123".
      if (rst.next())
        pafEcf.setNumeroCredenciamento(Funcoes.format(rst.getDouble("nrocredenciamento"), "000000000000000"));

      else {
        throw new NullPointerException("Data " + UtilDate.format(this.dataReferencia.getTime(), "dd/MM/yyyy") + " não possui Paf Ecf.");
      }

    } catch (NullPointerException n) {
      // The message is logged before being rethrown so the missing-date case appears in the log.
      Sistema.log.write(n.getMessage());
      throw new NullPointerException(n.getMessage());

    } finally {
      Funcoes.closeRecordSet(rst);
    }
  }
}
