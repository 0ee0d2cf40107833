package br.com.brivavel.sped.negocio.param;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;

/**
 * Reads parameter 211 (a ";"-separated value) once on construction and applies it to automation
 * codes.
 */
public class Param211 {

  private int tamanho;
  private boolean usaDigitoPesoVariavel;
  private boolean usaDigitoUnidade;
  
  public Param211() {
    this.tamanho  = 0;
    // These defaults stay in effect when parameter 211 has no row.
    this.usaDigitoPesoVariavel = true;
    this.usaDigitoUnidade      = true;
    
    Conexao con = Application.getInstance().getNovaConexaoMdb();
    carregaParametro(con);
    Application.getInstance().closeConexao(con);
  }

  private void carregaParametro(Conexao con) {
    IRecordSet rst = con.getRecordSet("select parametro from parametros_bsp where id= 211");
    try {
      if (rst.next()) {
        // Positions 1 to 3 are read; fewer fields, or a null value, throws and is reported as an
        // invalid parameter.
        String param[] = rst.getString("parametro").split("[;]");
        // Only the length of field 1 matters, not its content.
        this.tamanho               = param[1].length();
        this.usaDigitoPesoVariavel = param[2].trim().toUpperCase().startsWith("S");
        this.usaDigitoUnidade      = param[3].trim().toUpperCase().startsWith("S");
      }
      
    } catch (Exception e) {
      throw new NullPointerException("Parametro 211 inválido.");
    } finally {
      Funcoes.closeRecordSet(rst);
    }
  }

  /**
   * Formata o código de automação de acordo com o parametro 211 e de acordo com o tipo de leitura informada.
   * 
   * @param codigoAutomacao Código de automação.
   * @param digitoAutomacao Dígito da automação.
   * @param pesoVariavel true se for peso variável false se não
   * @return Código formatado de acordo com o parâmetro 211.
   */
  public long formatadaCodigoAutomacao(long codigoAutomacao, int digitoAutomacao, boolean pesoVariavel) {
    // Appends the check digit, e.g. code 789123 with digit 4 gives 7891234.
    long novoCodigo = (codigoAutomacao * 10) + digitoAutomacao;
    
    // A code that already exceeds the configured size keeps its digit regardless of the flags;
    // with no row, tamanho is 0, so this always returns here.
    if (String.valueOf(novoCodigo).length() > this.tamanho)
      return novoCodigo;
    
    if (pesoVariavel) {
      if (usaDigitoPesoVariavel)
        return novoCodigo;
      else 
        return codigoAutomacao;
      
    } else 
      if (this.usaDigitoUnidade)
        return novoCodigo;
      else 
        return codigoAutomacao;
  }
}
