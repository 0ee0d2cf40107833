package br.com.brivavel.sped.paf.fiscal.arquivos_mdb;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Classe para gerar o arquivo da Redução Z do Programa de Aplicativo Fiscal ( PAF-ECF ),
 * a partir da tabela total_dia do banco de log LGMMddyy.mdb.
 */
public class ReducaoZMdb extends Saida implements Runnable {
    private Conexao con = new Conexao();
    private final char SEPARADOR = '|';
    private Date data = null;
    private int loja = 0;
    private short numPdv = 0;
    private String path = "";
    private byte tipoconex = 0;  
    
    public ReducaoZMdb(Conexao con) {
        this.con.setConexao(con);
    }
    
    //ESTE MÉTODO ESCREVE AS LINHAS DO ARQUIVO DE ACORDO COM SUA IMPLEMENTAÇÃO
    public boolean print() throws IOException {
        // The search for a log database starts the day before the given date.
        Date dataAux = UtilDate.addDiasData(data, -1);
        
        //Procura, retrocedendo um dia por vez, o último banco de log existente. Os nomes LGMMddyy
        //se repetem a cada cem anos: sem banco de log nesse tempo, não há movimentação.
        Date dataLimite = UtilDate.addDiasData(data, -36525);
        while (!ExisteLG(dataAux)){
            if (!dataAux.after(dataLimite)) throw new RuntimeException("Sem movimentação");
            dataAux = UtilDate.addDiasData(dataAux, -1);
        }
        
        // The connection is swapped to the log database that was found. When tipoconex is 0 or the
        // open fails, null is passed here.
        con.setConexao(getNovaConexaoMdb(dataAux));
        
        SQLCreator sql = new SQLCreator("total_dia");      
        
        // The query filters on the date of the log that was found, not on the original date, and
        // on the PDV number.
        sql.addCampo("data",con.toString(dataAux),true);
        sql.addCampo("num_pdv",con.toString(numPdv),true);

        
        sql.addSort("data", false);
        sql.addCampo("data");
        sql.addCampo("gt_final");
        sql.addCampo("num_reducao");
        sql.addCampo("cro");
        sql.addCampo("VENDA_BRUTA");
        //PEGANDO O RECORDSET DA TOTAL_DIA
        IRecordSet rst = con.getRecordSet(sql.getSelect());
        
        boolean retorno = false;
        
        //PASSANDO AS INFORMAÇÕES DE TOTAL_DIA PARA O ARQUIVO PRINCIPAL
        if (rst.next()){
           // Only the first matching row is written. It forms a single record of five
           // pipe-terminated fields.
           super.print(UtilDate.format(rst.getDate("data"),"dd/MM/yyyy")+SEPARADOR); //Data do movimento a que se refere a Redução Z
           // The accumulated grand total is written in cents, padded to 13 digits. For example,
           // 1500.25 prints as 0000000150025.
           super.print(Funcoes.format(rst.getDouble("gt_final")*100,"0000000000000")+SEPARADOR); //Valor Acumulado: Valor acumulado no Contador de Grande Total no final do dia
           super.print(Funcoes.format(rst.getInt("num_reducao"),"0000")+SEPARADOR);//Contador de Redução Z: Número de ordem seqüencial do movimento  - Contador de Reduções Z
           super.print(Funcoes.format(rst.getInt("cro"),"0000")+SEPARADOR);//Contador de Reinício de Operação
           super.print(Funcoes.format(rst.getDouble("VENDA_BRUTA")*100, "0000000000000")+SEPARADOR);
        }
        rst.close();
        rst = null;  
        
        // No matching row leaves the output empty, and the method then throws. That
        // RuntimeException is not caught by run.
        if (super.isEmpty()){
            throw new RuntimeException("Sem movimentação");
        }
        // This always returns false. Callers rely on the exception instead to detect an empty
        // result.
        return retorno;
    }    
    
    private static Conexao getConLog(){
        return ConexaoConsole.getConexao(ReducaoZMdb.class.getCanonicalName());
    }
    
    @Override
    public void run() {
        try {
            this.print();
            super.getOut().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public int getLoja() {
        return loja;
    }

    public void setLoja(int loja) {
        this.loja = loja;
    }

    public short getNumPdv() {
        return numPdv;
    }

    public void setNumPdv(short numPdv) {
        this.numPdv = numPdv;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public byte getTipoconex() {
        return tipoconex;
    }

    public void setTipoconex(byte tipoconex) {
        this.tipoconex = tipoconex;
    }      
    
    private boolean ExisteLG(Date data){
        boolean retorno = false;
        
        try {
            File arquivo;
            if (!this.path.equals("")) {                
                 // The file name is path, then LG, then the date as MMddyy. For example, 5 January
                 // 2011 gives LG010511.mdb. The path must end with a separator.
                 arquivo =  new File(path + "LG" + UtilDate.format(data, "MMddyy") + ".mdb");
                 if (arquivo.isFile()) {
                     retorno = true;
                 }
            }
        } catch (Exception e) {
            Sistema.log.write("Não foi possível encontrar o arquivo LG" + UtilDate.format(data, "MMddyy") + ".mdb");
        }
        return retorno;      
    }
    
    public Conexao getNovaConexaoMdb(Date datalog) {
        Conexao objConMdbLog = null;
        try {
            //Sem tipo de conexão definido, nenhuma conexão é aberta
            if (this.tipoconex == 0) {
                return objConMdbLog;
            }
            objConMdbLog = new Conexao();
            objConMdbLog.setTipoConexao(this.tipoconex);
            objConMdbLog.setServidor(this.path.trim());
            objConMdbLog.setBanco("LG" + UtilDate.format(datalog, "MMddyy") + ".mdb");
            objConMdbLog.openConexao();
            return objConMdbLog;
        } catch (Exception e) {
            Sistema.log.write("Parâmetros não encontrados.");
            Sistema.log.write("Não foi possível estabelecer conexão com o banco de dados de LG" + UtilDate.format(datalog, "MMddyy") + ".mdb");
            Sistema.log.write("Path: " + this.path);
            return objConMdbLog;
        }
    }    
    
    //MÉTODO PRINCIPAL, PARA EFEITO DE TESTE
    public static void main(String[] args) throws IOException {
        ReducaoZMdb obj = new ReducaoZMdb(getConLog());
        obj.setPath("D:\\clientes\\exemplo\\vmix\\databsp\\");
        obj.setTipoconex(EnmBancoDadosTipo.JMSACESS.getTipo());
        obj.setData(UtilDate.strToDate("05/01/2011", "dd/MM/yyyy"));
        obj.setLoja(1);
        obj.setNumPdv((short)10);
        obj.print();
    }
}
