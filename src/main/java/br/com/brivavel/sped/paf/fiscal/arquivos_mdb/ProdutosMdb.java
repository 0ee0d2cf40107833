/*
 * Writes a fixed-width product file of three record types, each line ending in CRLF: a P1 header
 * with the company's CNPJ, state and municipal registrations and name; one P2 line per row of the
 * product, automation, packaging and promotion join, ordered by automation code; and a P9 trailer
 * with the P2 count. Each row's product and automation signatures are checked, and a failed check
 * masks its packaging field. setTipoCalc must be called before run(), which writes everything and
 * then closes the inherited output.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos_mdb;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.automacao.Automacao;
import br.com.brivavel.visualstore.cadastro.produto.Produto;
import br.com.brivavel.visualstore.utils.AutomacaoAuxiliar;

import java.io.IOException;

/**
 * Classe de geração do arquivo dos produtos, com base no arquivo paf-e
 */
public class ProdutosMdb extends Saida implements Runnable {
    /**
     * Database that supplies both the header data and the product rows; the constructor replaces
     * this default with the caller's connection.
     */
    private Conexao conBsp = new Conexao();
    private int loja = 0;
    /**
     * An empty value means the rounding/truncation indicator comes from each product's
     * TIPO_ALIQUOTA; any other value is written for every product instead.
     */
    private String tipoCalc = "";
    
    public ProdutosMdb(Conexao conBsp) {
        this.conBsp = conBsp;
    }
    
    //ESTE MÉTODO ESCREVE AS LINHAS DO ARQUIVO DE ACORDO COM SUA IMPLEMENTAÇÃO
    public void print() throws IOException {
        int cont = 0;
        String cnpj = "";
        String inscEst = "";
        String inscMuni = "";
        String razaosoc = "";
        
        //REGISTRO P1 - CABEÇALHO DO ARQUIVO
        AutomacaoAuxiliar lojamdb = new AutomacaoAuxiliar(conBsp);
        // Used as index 0 CNPJ, 1 company name, 2 state registration, 3 municipal registration;
        // parsing the numeric entries fails with NumberFormatException if they are not digits.
        String[] valores = lojamdb.pafProd();
        
        razaosoc = valores[1];
        // Zero-pads the number to 14 digits and keeps the first 14 characters, e.g. 123 becomes
        // 00000000000123.
        cnpj = Funcoes.mid(Funcoes.format(Long.parseLong(valores[0]), "00000000000000"),0,14);
        inscEst = Funcoes.mid(Funcoes.format(Long.valueOf(valores[2]), "00000000000000"),0,14);
        inscMuni = Funcoes.mid(Funcoes.format(Long.valueOf(valores[3]), "00000000000000"),0,14);
                
        super.print("P1");
        super.print(cnpj);
        super.print(inscEst);
        super.print(inscMuni);
        // The company name is written at width 50, after the fixed 14-digit identification fields.
        super.print(razaosoc,50);
        super.print("\r\n");
                
        //REGISTRO P2 - SOMENTE CADASTRO DE PRODUTOS
        SQLCreator sql = null;        
        //SE FOR MS ACCESS
        if (conBsp.getTipoConexao() == EnmBancoDadosTipo.JMSACESS.getTipo()
                || conBsp.getTipoConexao() == EnmBancoDadosTipo.MSACESS.getTipo()){
            //CRIANDO A INSTRUÇÃO SQL
            sql = new SQLCreator(
                  "((PRODUTOS INNER JOIN AUTOMACAO ON PRODUTOS.PRODUTO_ID = AUTOMACAO.CODIGO_AUTOMACAO) " +
                  "INNER JOIN EMBALAGEM ON (AUTOMACAO.PRODUTO_ID = EMBALAGEM.PRODUTO_ID) AND (AUTOMACAO.SEQ_EMBALAGEM = EMBALAGEM.SEQUENCIA)) " +
                  "INNER JOIN PROMOCOES ON PRODUTOS.PRODUTO_ID = PROMOCOES.PRODUTO_ID"); 
            //CAMPOS DA TABELA DE PRODUTOS            
            sql.addCampo("AUTOMACAO.CODIGO_AUTOMACAO");
            sql.addCampo("AUTOMACAO.DIGITO_AUTOMACAO");
            sql.addCampo("PRODUTOS.PRODUTO_ID");
            sql.addCampo("PRODUTOS.DESCRICAO_COMPLETA");
            sql.addCampo("PRODUTOS.DESCRICAO_REDUZIDA");
            sql.addCampo("EMBALAGEM.DESCRICAO AS EMBALAGEM");
            sql.addCampo("PRODUTOS.FABRICACAO_PROPRIA");
            sql.addCampo("PRODUTOS.TIPO_ALIQUOTA");
            sql.addCampo("PRODUTOS.ALIQUOTA");
            sql.addCampo("EMBALAGEM.PRECO_VENDA");
            sql.addCampo("PROMOCOES.PRECO_PROMOCAO");
            sql.addCampo("EMBALAGEM.PRECO_CLUBE");
            sql.addCampo("AUTOMACAO.ASSINA as ASSINA_AT");
            sql.addCampo("AUTOMACAO.ASSINA as ASSINA_EMB");
            sql.addCampo("PRODUTOS.ASSINA as ASSINA_PP");
            
            //ADICIONANDO A ORDEM DOS CAMPOS
            sql.addSort("AUTOMACAO.CODIGO_AUTOMACAO", true);
        }                 
        //PEGANDO O RECORDSET DE PRODUTOS
        IRecordSet rst = conBsp.getRecordSet(sql.getSelect());                   
        //PEGANDO AS INFORMAÇÕES DE CADA PRODUTO
        while (rst.next()) {      
            // The automation check runs only when the product check passed; either failure leaves
            // validSig false.
            boolean validSig = true;
            //Valida a assinatura de cada produto
            if (validSig) validSig = Produto.validSignature(rst.getString("ASSINA_PP"), rst.getString("DESCRICAO_COMPLETA"), rst.getString("DESCRICAO_REDUZIDA"), (long)rst.getDouble("PRODUTO_ID"));
            if (validSig) validSig = Automacao.validSignature(rst.getString("ASSINA_AT"), rst.getByte("DIGITO_AUTOMACAO"), (long)rst.getDouble("CODIGO_AUTOMACAO"));
                    
            super.print("P2");
            super.print(cnpj);
            // Thirteen zero-padded code digits followed by the check digit make the 14-character
            // field, e.g. code 789 and digit 5 give 00000000007895.
            super.print(Funcoes.format((long)rst.getDouble("CODIGO_AUTOMACAO"),"0000000000000")+rst.getInt("DIGITO_AUTOMACAO"), 14);
            super.print(rst.getString("DESCRICAO_COMPLETA"), 50);
            if (validSig){
                super.print(rst.getString("EMBALAGEM"), 6);
            }else{
                // Keeps the field at six characters so the following columns stay aligned when a
                // signature is invalid.
                super.print("??????", 6); 
            }
            
            if (tipoCalc.equals("")){
                // Takes the fifth character (index 4) of TIPO_ALIQUOTA.
                super.print(Funcoes.mid(rst.getString("TIPO_ALIQUOTA"),4,1));//INDICADOR DE ARREDONDAMENTO/TRUNCAMENTO
            }else{
                super.print(tipoCalc,1);//INDICADOR DE ARREDONDAMENTO/TRUNCAMENTO
            }
            
            // Any nonzero value counts as own manufacture.
            if (rst.getInt("FABRICACAO_PROPRIA") != 0)//P = FABRICAÇÃO PRÓPRIA, T = TERCEIROS
                super.print("P");
            else
                super.print("T");
            // Takes the first character of TIPO_ALIQUOTA.
            super.print(Funcoes.mid(rst.getString("TIPO_ALIQUOTA"),0,1));//SITUACAO(TRIBUTÁRIA)

            // The rate is written in hundredths of a percent. For example, 17 prints as 1700 and
            // 18.5 as 1850.
            super.print(Funcoes.format(rst.getDouble("ALIQUOTA")*100,"0000"));
            // Price in cents across 12 digits, e.g. 10.5 becomes 1050, printed as 000000001050.
            super.print(Funcoes.format(rst.getDouble("PRECO_VENDA")*100, "000000000000"));
            
            super.print("\r\n");            
            // Counts only P2 lines; the header and trailer are not included in the count.
            cont++;
        }
        rst.close();                

        //REGISTRO P9:TRAILLER DO ARQUIVO
        super.print("P9");
        super.print(cnpj);
        super.print(inscEst);
        // The P2 count is zero-padded to six digits, e.g. 42 becomes 000042.
        super.print(Funcoes.format(cont, "000000"));
        super.print("\r\n");
    }
    
    public int getLoja() {
        return loja;
    }

    public void setLoja(int loja) {
        this.loja = loja;
    }

    public String getTipoCalc() {
        return tipoCalc;
    }

    public void setTipoCalc(String tipoCalc) {
        this.tipoCalc = tipoCalc;
    }

    @Override
    public void run() {
        try {
            // The output is closed only after print() finishes; an IOException is printed and
            // skips the close, and unchecked exceptions propagate to the caller.
            this.print();
            super.getOut().close();
        } catch (IOException e) {
            e.printStackTrace();
        }        
    }

    protected static Conexao getConBsp() {
        // The console connection is looked up under the class's canonical name with "BSP"
        // appended.
        return ConexaoConsole.getConexao(new StringBuilder(ProdutosMdb.class.getCanonicalName()).append("BSP").toString());
    }
    
    //MÉTODO PRINCIPAL, PARA EFEITO DE TESTE
    public static void main(String[] args) throws IOException {
        // Test entry point: store 1 with indicator "A", so every P2 line gets "A" instead of the
        // value taken from TIPO_ALIQUOTA.
        ProdutosMdb obj = new ProdutosMdb(getConBsp());
        obj.setLoja(1);
        obj.setTipoCalc("A");
        obj.run();
    }
}
