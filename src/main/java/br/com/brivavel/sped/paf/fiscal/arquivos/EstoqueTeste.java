/*
 * Holds one generated stock row (product, store, date, quantity) in public fields; GeradorDados
 * fills it and then writes it to the ESTOQUE table.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import java.util.Date;

class EstoqueTeste {
  public long produto;
  public int loja;
  public Date data;
  public int estoque;

  public EstoqueTeste(long produtoId, int loja, Date data, int estoque) {
    this.produto = produtoId;
    this.loja = loja;
    this.data = data;
    this.estoque = estoque;
  }

  @Override
  public String toString() {
    return "EstoqueTeste [ean=" + produto + ", loja=" + loja + ", data=" + data + ", estoque=" + estoque + "]";
  }
  
  
}
