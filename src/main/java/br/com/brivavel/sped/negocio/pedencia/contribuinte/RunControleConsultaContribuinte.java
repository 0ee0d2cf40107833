/*
 * Background task that runs the contributor pending-item query for every selected store and saves
 * each response as an XML file. It then sleeps until the next six-hour boundary and repeats. It
 * holds one connection, with user 999999, for its whole life, and shares it with its
 * PendenciaContribuinte.
 */
package br.com.brivavel.sped.negocio.pedencia.contribuinte;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.negocio.atualizador.Atualizador;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.xml.XMLFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Gera pendencia do contribuinte a cada 6 horas. 
 */
public class RunControleConsultaContribuinte implements Runnable {
  private Conexao conBsp;
  private PendenciaContribuinte pendenciaContribuinte;

  public RunControleConsultaContribuinte() throws IOException {
    this.conBsp = Application.getInstance().getNovaConexao();
    this.conBsp.setUsuario(999999);
    this.pendenciaContribuinte = new PendenciaContribuinte(conBsp);
  }

  @Override
  public void run() {    
    // Loops until the thread is interrupted; after an error it also waits for the next 6-hour
    // boundary before trying again.
    while (true) {
      try {
        Sistema.log.write("atualizando consulta pendência contribuinte");
        // If an exception escapes for one cycle, no XML files are written for the stores that
        // remain in that cycle.
        atualizaConsultaContribuinte();
        Sistema.log.write("atualizado consulta pendência contribuinte");
        
      } catch (Exception e) {
        Sistema.log.write("Erro ao realizar a consulta contribuinte." + e.getMessage());
        e.printStackTrace();
      }      
      try {
        Thread.sleep(calculaDiff());
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private long calculaDiff() {
    // 21,600,000 ms is six hours. Sleeping until the next multiple of that value aligns runs to
    // fixed boundaries. For example, at 5,400,000 ms past a boundary, it sleeps 16,200,000 ms.
    // Exactly on a boundary, it sleeps a full six hours, never zero.
    return 21600000L - UtilDate.now().getTime() % 21600000L;
  }
    
  private void atualizaConsultaContribuinte() {

    List<XMLPendenciaContribuinte> pendencias = pendenciaContribuinte.consultaPendenciaContribuinte();  
    for (XMLPendenciaContribuinte pendenciaContribuinte : pendencias) {
      
      // The file identity is built from the consultation time, the store code and the
      // contributor-pending process type.
      XMLFile xmlFile = new XMLFile(new Atualizador(null, pendenciaContribuinte.getDataConsulta().getTime(), pendenciaContribuinte.getLoja(), EnumProcessoBlocoX.PENDENCIA_CONTRIBUIENTE));
     
      File file = xmlFile.getFile("Pendencia Contribuiente", pendenciaContribuinte.getDataConsulta().getTime());
      // A write failure for one store is logged, and the loop goes on to the next store.
      try {
        xmlFile.cria(file);
        xmlFile.write(file, pendenciaContribuinte.getXml());
        
      } catch (IOException e) {
        Sistema.log.write("Erro ao gravar XML de  Pendência Contribuinte. " + e.getMessage());
        e.printStackTrace();
      }      
    }
  }
}
