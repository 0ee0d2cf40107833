/*
 * Servlet listener that starts the SPED web service only when the deployed folder path has a
 * segment named vm_sped_ws (in any case) and the configured context port can be bound. On start it
 * names the configuration file, initializes Application, installs the execution log, then makes
 * both checks before calling Sistema.inicializar. The ServerSocket stays open for the context's
 * life, so another instance set to the same port fails to bind and skips initialization.
 * contextDestroyed closes that socket.
 */
package br.com.brivavel.sped;

import br.com.maxicode.log.LogExecucaoSistema;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;

import java.io.File;
import java.net.ServerSocket;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Initializer implements ServletContextListener {	

	private ServerSocket socket;
 
	// Binds the configured context port; a failure means the port is taken or not configured
	public boolean socketfree() {
		
		int porta = 0;
	
		try {
			// A missing parameter defaults to "0", and non-numeric text is logged and also becomes
			// 0.
			porta = Integer.parseInt(Funcoes.getParametro("GERAL.PORTACONTEXTO", "0"));
		} catch (Exception e) {
			Sistema.log.write("SocketFree: "+e.getMessage());
			porta = 0;
		}

		// Zero or negative ports are refused before any bind is tried.
		if (porta <= 0) return false;
		
		try {
			socket = new ServerSocket(porta);
			Sistema.log.write("Conectado porta contexto. "+socket.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	private static void inicializarLogExecucao() {
		// Logs go under <GERAL.PATHCENTRAL>/vmix/log/webServices/ with the platform's separator.
		LogExecucaoSistema logExecucaoSistema = new LogExecucaoSistema(Sistema.SISTEMA_NOME, Funcoes.getParametro("GERAL.PATHCENTRAL")
				+File.separator+"vmix"+File.separator+"log"+File.separator+"webServices"+File.separator, Sistema.SISTEMA_NOME, true);
		
		Sistema.log.setLogExecucaoSistema(logExecucaoSistema);
		
	}

	public void contextInitialized(ServletContextEvent sce) {
    	
    	Application.ArquivoConf = "VM_Sped_WS.conf";
    	Application.initialize();
    	
		// The log is installed before the checks, so the early-return messages below are written
		// to it.
		inicializarLogExecucao();
        
        String quebra = sce.getServletContext().getRealPath("/");
    	// Backslashes and '/' become ';' so Windows and Unix paths split into folder names.
    	quebra = quebra.replace("\\", ";").replace("/", ";");
    	// Example: "C:\srv\VM_SPED_WS\" becomes "C:;srv;VM_SPED_WS;", which splits into C:, srv
    	// and VM_SPED_WS; the last matches because the comparison is lower-cased.
    	String campos[] = quebra.split(";");
    	
    	boolean vmspedws = false;
    	
    	for (int x=0; x<campos.length; x++){
			if (campos[x].toLowerCase().equals("vm_sped_ws")){
				vmspedws = true;
				break;
			}
		}

    	if (!vmspedws) { 
    		Sistema.log.write("Sistema não foi inicializado com vm_sped_ws");
    		return;
    	} else if (socketfree() == false) {
    		Sistema.log.write("Porta de Contexto ja esta em uso ou não esta configurada");
    		return;
    	}
    	
    	try {
			Sistema.inicializar();
		} catch (Exception e) {
			e.printStackTrace();
		} 
        
    }
    
    public void contextDestroyed( ServletContextEvent sce ) {
    	try {
    		// socket is still null if contextInitialized returned early; the resulting exception
    		// is swallowed like any close failure.
    		socket.close();
    	} catch (Exception e) {}
    }

	
}
