SET client_min_messages = warning;
-- VM_Sped_WS: PostgreSQL schema. One database (vm_sped_ws) holds the tables of every connection
-- the program opens: principal (VM_DATABSP), LOG (VM_LOG), INTEGRACAO and LOG_MOB.
-- Only the tables, views and columns the code reads or writes. Idempotent: load it as often as wanted.
-- Dates read with getDate are timestamp (the original SQL Server datetime); day keys are stored at midnight.

-- =====================================================================================
-- INTEGRACAO connection
-- =====================================================================================

-- Audit columns (EnmCamposLogIncluir, added by AtualizadorLog.loadSQL on every INSERT/UPDATE of the
-- three EXPORTACAO_FISCAL* tables): DATAALTERACAO, LOJAALTERACAO, CODUSUALTERACAO, NOMEUSUALTERACAO,
-- IDEXEOPERACAO, NOMEEXEOPERACAO, VRSEXEOPERACAO.

CREATE TABLE IF NOT EXISTS EXPORTACAO_FISCAL (
    CHAVE               bigint NOT NULL,     -- loja || pdv(000) || ddMMyyyy (17 digits at most)
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,    -- 0 for stock
    SITUACAO            smallint NOT NULL,   -- 0 aguardando, 1 sucesso, 2 erro, 3 a processar, 4 em processamento
    TIPO_CADASTRO       smallint NOT NULL,   -- 10 estoque, 11 reducao Z
    HORA                timestamp,           -- only ordered by (Utils.isFirstPDVReducao)
    DATAALTERACAO       timestamp,
    LOJAALTERACAO       smallint,
    CODUSUALTERACAO     integer,
    NOMEUSUALTERACAO    varchar(20),
    IDEXEOPERACAO       smallint,
    NOMEEXEOPERACAO     varchar(60),
    VRSEXEOPERACAO      integer,
    PRIMARY KEY (CHAVE)
);

CREATE TABLE IF NOT EXISTS EXPORTACAO_FISCAL_ENVIO (
    CHAVE                 bigint NOT NULL,
    USUARIO               integer,
    DATA_ENVIO            timestamp,
    CODIGO_RETORNO        varchar(255),      -- SEFAZ receipt (<Recibo>)
    DATA_ULTIMA_CONSULTA  timestamp,
    DATAALTERACAO         timestamp,
    LOJAALTERACAO         smallint,
    CODUSUALTERACAO       integer,
    NOMEUSUALTERACAO      varchar(20),
    IDEXEOPERACAO         smallint,
    NOMEEXEOPERACAO       varchar(60),
    VRSEXEOPERACAO        integer,
    PRIMARY KEY (CHAVE)
);

CREATE TABLE IF NOT EXISTS EXPORTACAO_FISCAL_MENSAGEM (
    CHAVE               bigint NOT NULL,
    SEQUENCIAL          integer NOT NULL,
    CORPO               varchar(255),
    DATAALTERACAO       timestamp,
    LOJAALTERACAO       smallint,
    CODUSUALTERACAO     integer,
    NOMEUSUALTERACAO    varchar(20),
    IDEXEOPERACAO       smallint,
    NOMEEXEOPERACAO     varchar(60),
    VRSEXEOPERACAO      integer,
    PRIMARY KEY (CHAVE, SEQUENCIAL)
);

CREATE TABLE IF NOT EXISTS LIBERACAO_ESTOQUE (
    LOJA                integer NOT NULL,
    DATA_PROCESSO       timestamp NOT NULL,  -- = EXPORTACAO_FISCAL.DATA (no time)
    DATA_LIBERACAO      timestamp,
    IP                  varchar(45),
    PRIMARY KEY (LOJA, DATA_PROCESSO)
);

-- Monthly stock per store/date/product, read by RunControleEstoque and the stock export.
-- A table: it is consolidated by the ERP (acquisition and ICMS-ST values); nothing in this program
-- has a source for those values, and the program only reads it.
CREATE TABLE IF NOT EXISTS VW_ESTOQUE_CONSOLIDADO (
    LOJA                            integer NOT NULL,
    DATA                            timestamp NOT NULL,
    PRODUTO_ID                      integer NOT NULL,
    DESCRICAO_COMPLETA              varchar(100),
    CODIGO_AUTOMACAO                bigint,
    CEST                            varchar(7),
    CODIGONCM                       integer,
    QUANTIDADE                      numeric(18,3),
    QUANTIDADETOTALAQUISICAO        numeric(18,3),
    UNIDADE                         varchar(6),
    VALORUNITARIO                   numeric(18,3),
    VALORTOTALAQUISICAO             numeric(18,2),
    VALORTOTALICMSDEBITOFORNECEDOR  numeric(18,2),
    VALORBASECALCULOICMSST          numeric(18,2),
    VALORTOTALICMSST                numeric(18,2),
    SITUACAOTRIBUTARIA              varchar(3),
    ALIQUOTA                        numeric(6,2),
    ISARREDONDADO                   smallint,
    IPPT                            smallint,     -- 0 terceiros, otherwise proprio
    PRIMARY KEY (LOJA, DATA, PRODUTO_ID)
);

-- Stock for the PAF-ECF E2 block when GERAL.PAFELETRO=S. A table: it is fed by the integration
-- (MODIFICADO and NUM_PDV have no source among this program's tables).
CREATE TABLE IF NOT EXISTS VW_ESTOQUE (
    LOJA                integer NOT NULL,
    NUM_PDV             integer NOT NULL DEFAULT 0,
    DATA                timestamp,
    PRODUTO_ID          bigint NOT NULL,     -- GTIN without check digit
    DIGITO_AUTOMACAO    smallint,
    DESCRICAO_COMPLETA  varchar(100),
    DESCRICAO           varchar(6),          -- unit
    FABRICACAO_PROPRIA  smallint,
    QTD_ESTOQUE         numeric(18,3),
    MODIFICADO          integer NOT NULL DEFAULT 0
);

-- =====================================================================================
-- Principal connection (VM_DATABSP)
-- =====================================================================================

CREATE TABLE IF NOT EXISTS LOJAS (
    CODIGO              integer NOT NULL,
    DESCRICAO           varchar(60),
    RAZAOSOCIAL         varchar(60),
    CGC                 bigint,
    INSCESTADUAL        varchar(20),
    INSCMUNICIPAL       varchar(20),
    ENDERECO            varchar(60),
    BAIRRO              varchar(40),
    CIDADE              varchar(40),
    UF                  char(2),
    CEP                 varchar(9),
    TELEFONE            varchar(20),
    ATIVO               smallint NOT NULL DEFAULT 1,
    DATAABERTURA        timestamp,
    ASSINA              varchar(100),
    PRIMARY KEY (CODIGO)
);

CREATE TABLE IF NOT EXISTS CONFIG_BLOCOX (
    LOJA                integer NOT NULL,    -- 0 with NUM_PDV 0 = default row
    NUM_PDV             integer NOT NULL,
    DATA_INI            timestamp NOT NULL,
    NROCREDENCIAMENTO   numeric(15),
    PRIMARY KEY (LOJA, NUM_PDV, DATA_INI)
);

CREATE TABLE IF NOT EXISTS DESENVOLVEDOR (
    CNPJ                numeric(14),
    INSCESTADUAL        varchar(20),
    INSCMUNICIPAL       varchar(20),
    RAZAOSOCIAL         varchar(60),
    NOMEPAFECF          varchar(50),
    ASSINA              varchar(100)
);

CREATE TABLE IF NOT EXISTS TABELA_ALTERADA (
    CODIGO              integer NOT NULL,
    LOJA                integer NOT NULL DEFAULT 0,
    PDV                 integer NOT NULL DEFAULT 0,
    DATA                timestamp,
    ASSINA              varchar(100)
);

CREATE TABLE IF NOT EXISTS PRODUTOS (
    PRODUTO_ID          bigint NOT NULL,
    DESCRICAO_COMPLETA  varchar(100),
    DESCRICAO_REDUZIDA  varchar(40),
    CEST                bigint,
    CODIGONCM           bigint,
    FABRICACAO_PROPRIA  smallint NOT NULL DEFAULT 0,
    PESO_VARIAVEL       smallint NOT NULL DEFAULT 0,
    ASSINA              varchar(100),
    PRIMARY KEY (PRODUTO_ID)
);

CREATE TABLE IF NOT EXISTS EMBALAGEM (
    PRODUTO_ID          bigint NOT NULL,
    SEQUENCIA           integer NOT NULL,
    DESCRICAO           varchar(6),
    PRIMARY KEY (PRODUTO_ID, SEQUENCIA)
);

CREATE TABLE IF NOT EXISTS EMBALAGEM_LOJA (
    PRODUTO_ID          bigint NOT NULL,
    SEQUENCIA           integer NOT NULL,
    LOJA                integer NOT NULL,
    PRECO_VENDA         numeric(18,2),
    PRECO_PROMOCAO      numeric(18,2),
    PRECO_CLUBE         numeric(18,2),
    TIPO_CALCULO        char(1),
    ASSINA              varchar(100),
    PRIMARY KEY (PRODUTO_ID, SEQUENCIA, LOJA)
);

CREATE TABLE IF NOT EXISTS AUTOMACAO (
    PRODUTO_ID          bigint NOT NULL,
    SEQ_EMBALAGEM       integer NOT NULL,
    CODIGO_AUTOMACAO    bigint NOT NULL,     -- GTIN without check digit
    DIGITO_AUTOMACAO    smallint,
    ASSINA              varchar(100),
    PRIMARY KEY (CODIGO_AUTOMACAO)
);

CREATE TABLE IF NOT EXISTS IMPOSTO_LOJA (
    PRODUTO_ID          bigint NOT NULL,
    SEQUENCIA           integer NOT NULL,
    LOJA                integer NOT NULL,
    ALIQUOTA            numeric(6,2),
    TIPO_ALIQUOTA       varchar(5),          -- 1st char T/S/F/I/N
    ASSINA              varchar(100),
    PRIMARY KEY (PRODUTO_ID, SEQUENCIA, LOJA)
);

CREATE TABLE IF NOT EXISTS ESTOQUE (
    PRODUTO             bigint NOT NULL,
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    ESTOQUE             numeric(18,3),
    ASSINA              varchar(100),
    PRIMARY KEY (PRODUTO, LOJA, DATA)
);

CREATE TABLE IF NOT EXISTS PRODUTOS_INDICETECNICO (
    PRODUTO_ID          integer NOT NULL,
    COMPOSICAO          integer NOT NULL,
    FATOR               double precision,
    PRIMARY KEY (PRODUTO_ID, COMPOSICAO)
);

CREATE TABLE IF NOT EXISTS COMPONENTES (
    LOJA                integer NOT NULL,
    CODIGO              integer NOT NULL,    -- PDV number
    TIPO                char(1) NOT NULL,    -- 'P' = PDV
    NFCE                smallint NOT NULL DEFAULT 0,
    VASILHAME           smallint NOT NULL DEFAULT 0,
    SERIE               varchar(20),
    PRIMARY KEY (LOJA, CODIGO, TIPO)
);

CREATE TABLE IF NOT EXISTS FINALIZADORAS (
    CODIGO              integer NOT NULL,    -- 0..49
    DESCRICAO           varchar(25),
    PRIMARY KEY (CODIGO)
);

CREATE TABLE IF NOT EXISTS DAV_EMITIDO (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    CODIGO              bigint NOT NULL,
    VALOR               numeric(18,2),
    COO_VENDA           bigint NOT NULL DEFAULT 0,
    TITULO              varchar(10),
    PRIMARY KEY (LOJA, CODIGO)
);

-- =====================================================================================
-- LOG connection (VM_LOG)
-- =====================================================================================

CREATE TABLE IF NOT EXISTS TOTAL_DIA (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    NUM_REDUCAO         integer,
    CRO                 integer,
    GT_FINAL            numeric(18,2),
    VENDA_BRUTA         numeric(18,2),
    CANCELAMENTOS       numeric(18,2),
    DESCONTOS           numeric(18,2),
    CANCELAMENTOSISSQN  numeric(18,2),
    DESCONTOSISSQN      numeric(18,2),
    ACRESCIMOSISSQN     numeric(18,2),
    DATAEMISSAO         timestamp,
    MFADICIONAL         char(1),
    MODELOECFLIDO       varchar(20),
    MARCAECFLIDO        varchar(20),
    TIPOECFLIDO         varchar(7),
    NROORDEMUSUARIO     integer,
    NUMERODEFABRICACAO  varchar(20),
    VERSAOSB            varchar(10),
    DATAHORAGRAVSB      timestamp,
    VERSAOPDV           varchar(10),
    MD5EXEC             varchar(32),
    NOMEPAF             varchar(50),
    CNPJDESENVOLVEDOR   numeric(14),
    CNPJUSUARIO         numeric(14),
    ASSINA              varchar(100),
    PRIMARY KEY (LOJA, DATA, NUM_PDV)
);

CREATE TABLE IF NOT EXISTS IMPOSTO_DIA (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    COD_IMPOSTO         integer NOT NULL,
    TRIBUTACAO          varchar(5),
    ALIQUOTA            numeric(6,2),
    BASE_CALCULO        numeric(18,2),
    ASSINA              varchar(100),
    PRIMARY KEY (LOJA, DATA, NUM_PDV, COD_IMPOSTO)
);

CREATE TABLE IF NOT EXISTS ITEM_VENDA (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    SEQUENCIAL          integer NOT NULL,
    EVENTO_CUPOM        integer NOT NULL,
    EVENTO_NSU          integer NOT NULL,
    NSUINICIAL          integer,
    COD_INTERNO         bigint,              -- 999999999 = sentinel
    COD_AUTOMACAO       bigint,
    DIG_AUTOMACAO       smallint,
    SEQUENCIA           integer,
    QUANTIDADE          numeric(18,3),
    QTD_EMBALAGEM       numeric(18,3),
    PRECO_VENDA         numeric(18,2),
    PRECO_TOTAL         numeric(18,2),
    DESCONTO            numeric(18,2),       -- negative = surcharge
    ALIQUOTA            integer,             -- = IMPOSTO_DIA.COD_IMPOSTO
    ALIQ_REDUCAO        numeric(6,2),
    PERC_IMPOSTO        numeric(6,2),
    TRIBUTACAO          varchar(5),
    CANCELADO           smallint NOT NULL DEFAULT 0,
    NROCCF              integer,
    ASSINA              varchar(100),
    REGRACALCULO        char(1),
    NUMERODEFABRICACAO  varchar(20),
    NUMEROPREVENDA      bigint,
    PRIMARY KEY (LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU, SEQUENCIAL)
);

CREATE TABLE IF NOT EXISTS ITEM_DESCONTO (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    SEQUENCIAL          integer NOT NULL,
    EVENTO_CUPOM        integer NOT NULL,
    EVENTO_NSU          integer NOT NULL,
    TRANSACAO           integer,
    DESCONTO            numeric(18,2),       -- negative = surcharge
    CANCELADO           smallint NOT NULL DEFAULT 0,
    COD_INTERNO         bigint
);

-- Discount per sold item (the item's discount lines that are not cancelled, summed).
CREATE OR REPLACE VIEW VW_ITEM_DESCONTO AS
    SELECT LOJA, DATA, NUM_PDV, NUM_CUPOM, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU, SUM(DESCONTO) AS DESCONTO
      FROM ITEM_DESCONTO
     WHERE CANCELADO = 0
     GROUP BY LOJA, DATA, NUM_PDV, NUM_CUPOM, SEQUENCIAL, EVENTO_CUPOM, EVENTO_NSU;

CREATE TABLE IF NOT EXISTS TOTAL_CUPOM (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    EVENTO_CUPOM        integer NOT NULL,
    EVENTO_NSU          integer NOT NULL,
    NSU_INICIAL         integer,
    VENDA_BRUTA         numeric(18,2),
    DESCONTOS           numeric(18,2),
    DESCONTOITEM        numeric(18,2),
    CANCELAMENTOS       numeric(18,2),
    ACRESCIMO           numeric(18,2),
    TROCO               numeric(18,2),
    DATAABERTURA        timestamp,
    CPFCNPJCLIENTE      bigint,
    CANCELADO           smallint NOT NULL DEFAULT 0,
    NROCCF              integer,
    TIPOACRESCIMO       integer,             -- 1 = A, 2 = D
    ASSINA              varchar(100),
    NUMERODEFABRICACAO  varchar(20),
    PRIMARY KEY (LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU)
);

CREATE TABLE IF NOT EXISTS EVENTO (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    PDV                 integer NOT NULL,
    EVENTO_CUPOM        integer NOT NULL,
    EVENTO_NSU          integer NOT NULL,
    TIPOEVENTO          integer NOT NULL     -- 2 = reducao Z, 1 = opening
);

CREATE TABLE IF NOT EXISTS CUPOM_NAOFISCAL (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    SEQUENCIAL          integer,
    TIPO                smallint,            -- 1-4 CM, 5 RV, 6 CC, 7 CN, 8 NC, 9 RG
    CDC                 integer,
    GNF                 integer,
    GRG                 integer,
    DATAFECHAMENTO      timestamp,
    ASSINA              varchar(100),
    NUMERODEFABRICACAO  varchar(20)
);

CREATE TABLE IF NOT EXISTS FINALIZADORA_DET (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    SEQUENCIAL          integer,
    COD_FINALIZ         integer,             -- 0..49
    TIPOUSO             integer,             -- 0 = fiscal
    VALOR               numeric(18,2),
    CANCELADO           smallint NOT NULL DEFAULT 0,
    CCF                 integer,
    GNF                 integer,
    ASSINA              varchar(100),
    NUMERODEFABRICACAO  varchar(20)
);

CREATE TABLE IF NOT EXISTS FINALIZADORA_CUPOM (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    EVENTO_CUPOM        integer NOT NULL,
    EVENTO_NSU          integer NOT NULL,
    NSU                 integer,
    COD_FINALIZ         integer,
    VALOR               numeric(18,2)
);

CREATE TABLE IF NOT EXISTS PAGAMENTOS (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    EVENTO_CUPOM        integer NOT NULL,
    EVENTO_NSU          integer NOT NULL,
    CANCELADO           smallint NOT NULL DEFAULT 0,
    VALOR06             numeric(18,2)
);

CREATE TABLE IF NOT EXISTS TOTAL_PAGAMENTOS (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    EVENTO_CUPOM        integer NOT NULL,
    EVENTO_NSU          integer NOT NULL,
    VENDA_BRUTA         numeric(18,2),
    TROCO               numeric(18,2)
);

CREATE TABLE IF NOT EXISTS RETIRADA (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    VALOR               numeric(18,2)
);

CREATE TABLE IF NOT EXISTS REABASTECIMENTO (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    VALOR               numeric(18,2),
    COD_FINALIZADORA    integer,
    GNF                 integer,
    ASSINA              varchar(100),
    NUMERODEFABRICACAO  varchar(20)
);

CREATE TABLE IF NOT EXISTS ENT_OPER_TROCO (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    FUNDO_TROCO         numeric(18,2),
    COD_FINALIZ         integer,
    GNF                 integer,
    ASSINA              varchar(100),
    NUMERODEFABRICACAO  varchar(20)
);

CREATE TABLE IF NOT EXISTS ABERTURA (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    NUMERODEFABRICACAO  varchar(20),
    MODELOECFLIDO       varchar(20),
    MFADICIONAL         char(1),
    NROORDEMUSUARIO     integer,
    TIPOECFLIDO         varchar(7),
    MARCAECFLIDO        varchar(20),
    VERSAOSB            varchar(10),
    DATAHORAGRAVSB      timestamp,
    VERSAOPDV           varchar(10),
    MD5EXEC             varchar(32),
    ASSINA              varchar(100)
);

CREATE TABLE IF NOT EXISTS GENERICO (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUMEROPDV           integer NOT NULL,
    NUMEROCUPOM         integer,
    SUBTIPO             integer,
    TEXTO               varchar(255)
);

CREATE TABLE IF NOT EXISTS CLIENTE_CUPOM (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NUM_PDV             integer NOT NULL,
    NUM_CUPOM           integer,
    NOME                varchar(40),
    CPFCNPJ             bigint
);

CREATE TABLE IF NOT EXISTS CLIENTES (
    NOME                varchar(40),
    CPF                 bigint
);

CREATE TABLE IF NOT EXISTS CLIENTES_DATABSP (
    NOME                varchar(40),
    CPF                 bigint
);

CREATE TABLE IF NOT EXISTS DAV001_EMITIDO (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    CODIGO              bigint NOT NULL,
    VALOR               numeric(18,2),
    COO_VENDA           integer NOT NULL DEFAULT 0,
    PDV_VENDA           integer NOT NULL DEFAULT 0,
    CLIENTE_CPF         bigint,
    CLIENTE_NOME        varchar(40),
    TITULO              smallint,            -- 1 PEDIDO, 2 ORCAMENTO
    ASSINA              varchar(100),
    PRIMARY KEY (LOJA, CODIGO)
);

CREATE TABLE IF NOT EXISTS DAV001_EMITIDOPROD (
    LOJA                integer NOT NULL,
    CODIGO              bigint NOT NULL,
    SEQUENCIAL          integer NOT NULL,
    DATA_INCLUSAO       timestamp,
    COD_AUTOMACAO       bigint,
    DESCRICAO           varchar(100),
    QUANTIDADE          numeric(18,3),
    DESC_EMBALAGEM      varchar(3),
    VALOR_UNITARIO      numeric(18,2),
    DESCONTO            numeric(18,2),
    VLRDESCONTORATEADO  numeric(18,2),
    ACRESCIMO           numeric(18,2),
    VALOR_LIQUIDO       numeric(18,2),
    TRIBUTACAO          varchar(5),
    PERC_IMPOSTO        numeric(6,2),
    CANCELADO           smallint NOT NULL DEFAULT 0,
    ASSINA              varchar(100),
    PRIMARY KEY (LOJA, CODIGO, SEQUENCIAL)
);

-- DAVs for PAF-ECF when GERAL.PAFELETRO=S (INTEGRACAO), over the emitted DAVs.
CREATE OR REPLACE VIEW VW_DAV AS
    SELECT LOJA, PDV_VENDA AS NUM_PDV, DATA, CODIGO, VALOR, COO_VENDA,
           CASE TITULO WHEN 1 THEN 'PEDIDO' WHEN 2 THEN 'ORCAMENTO' ELSE '' END AS TITULO
      FROM DAV001_EMITIDO;

CREATE OR REPLACE VIEW VW_DAVPRODUTO AS
    SELECT P.LOJA, D.PDV_VENDA AS NUM_PDV, D.DATA, P.CODIGO, P.SEQUENCIAL, P.COD_AUTOMACAO, P.DESCRICAO,
           P.QUANTIDADE, P.DESC_EMBALAGEM, P.VALOR_UNITARIO, P.DESCONTO, P.ACRESCIMO, P.VALOR_LIQUIDO, P.CANCELADO
      FROM DAV001_EMITIDOPROD P
      JOIN DAV001_EMITIDO D ON D.LOJA = P.LOJA AND D.CODIGO = P.CODIGO;

CREATE TABLE IF NOT EXISTS ALIQUOTAS (
    CODIGO              integer NOT NULL,
    TIPO                varchar(1),          -- F/S/I/N/T
    PRIMARY KEY (CODIGO)
);

CREATE TABLE IF NOT EXISTS NOTA_MANUAL (
    CODIGO              integer NOT NULL,
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    NOTA                bigint,
    SERIE               varchar(3),
    TIPONOTA            smallint,            -- 0/3 entrada, 1/4 saida
    SITUACAO            smallint,            -- 1 = valid
    VALORFINAL          numeric(18,2),
    VALORPRODUTOS       numeric(18,2),
    DESCONTO            numeric(18,2),
    ACRESCIMO           numeric(18,2),
    CLIENTE_CODIGO      bigint,
    CLIENTE_CPF_CNPJ    bigint,
    CLIENTE_NOME        varchar(40),
    NFE_CHAVE           varchar(44),
    ASSINA              varchar(100),
    PRIMARY KEY (CODIGO)
);

CREATE TABLE IF NOT EXISTS NOTA_MANUAL_PROD (
    CODIGO              integer NOT NULL,
    SEQUENCIAL          smallint NOT NULL,
    CODIGOPRODUTO       integer,
    COD_AUTOMACAO       bigint,
    DIG_AUTOMACAO       smallint,
    DESCPRODUTO         varchar(100),
    QUANTIDADE          numeric(18,3),
    QTDECAIXA           smallint,
    DESCCAIXA           varchar(3),
    PRECO_UNITARIO      numeric(18,2),
    PRECOLIQUIDO        numeric(18,2),
    DESCONTO            numeric(18,2),
    ACRESCIMO           numeric(18,2),
    TIPO_ALIQUOTA       varchar(5),
    PERC_ALIQUOTA       numeric(6,2),
    ASSINA              varchar(100),
    PRIMARY KEY (CODIGO, SEQUENCIAL)
);

-- =====================================================================================
-- LOG_MOB connection
-- =====================================================================================

CREATE TABLE IF NOT EXISTS VENDA (
    LOJA                integer NOT NULL,
    DATA                timestamp NOT NULL,
    MRE                 bigint,
    CODIGOEXT           bigint               -- = ITEM_VENDA.NUMEROPREVENDA
);

-- =====================================================================================
-- Cross-database names: EstoqueCalculo reads the LOG tables from the principal connection as
-- "VM_LOG" + getLinkDataBase() + table. With getLinkDataBase() = "." on PostgreSQL that is the
-- schema vm_log, whose views show the LOG tables of this same database.
-- =====================================================================================

CREATE SCHEMA IF NOT EXISTS VM_LOG;
CREATE OR REPLACE VIEW VM_LOG.CUPOM_NAOFISCAL AS SELECT * FROM public.CUPOM_NAOFISCAL;
CREATE OR REPLACE VIEW VM_LOG.EVENTO AS SELECT * FROM public.EVENTO;
CREATE OR REPLACE VIEW VM_LOG.ITEM_VENDA AS SELECT * FROM public.ITEM_VENDA;

-- =====================================================================================
-- Principal connection: e-mail notifications (vendor Notificacao; SituacaoBlocoXNotifica)
-- =====================================================================================

CREATE TABLE IF NOT EXISTS NOTIFICACAO (
    CODIGO              integer NOT NULL,
    TIPO                smallint NOT NULL,   -- TipoEmailEnvio: 1 Bloco X Redução Z, 2 Bloco X Estoque
    ASSUNTO             varchar(255),
    MENSAGEM            text,                -- HTML body
    SITUACAO            smallint NOT NULL,   -- 0 a enviar, 1 enviado, 2 erro, 3 cancelado
    NIVEL               smallint NOT NULL,   -- 1 normal
    USUARIO             integer,
    DATA_INCLUSAO       timestamp,
    DATA_ENVIO          timestamp,
    PRIMARY KEY (CODIGO)
);

-- =====================================================================================
-- Bloco X transmission, panel and PDV readers: change log, added columns, the LOJA view
-- =====================================================================================

-- Change log written by the vendor Log02 (type 2 = update, 3 = delete) on the INTEGRACAO connection.
CREATE TABLE IF NOT EXISTS LOG_ALTERACAO (
    TABELA              varchar(60),
    CONDICAO            varchar(500),
    TIPO                smallint,
    DATAALTERACAO       timestamp,
    LOJAALTERACAO       smallint,
    CODUSUALTERACAO     integer,
    NOMEUSUALTERACAO    varchar(20),
    IDEXEOPERACAO       smallint,
    NOMEEXEOPERACAO     varchar(60),
    VRSEXEOPERACAO      integer
);

-- Read by the Redução Z product query of ReducaoZDAONovo (the query ForcaRun prints).
ALTER TABLE ITEM_VENDA ADD COLUMN IF NOT EXISTS DESC_RAT numeric(18,2);
ALTER TABLE ITEM_VENDA ADD COLUMN IF NOT EXISTS ACRE_RAT numeric(18,2);
ALTER TABLE PRODUTOS ADD COLUMN IF NOT EXISTS DIGITO_ID smallint NOT NULL DEFAULT 0;
ALTER TABLE AUTOMACAO ADD COLUMN IF NOT EXISTS GTIN_PRINCIPAL bigint;

-- LOJA (singular): StatusBlocoXAgrupa reads "SELECT CODIGO FROM LOJA WHERE UF = 'SC' ..." on the principal
-- connection; the stores are those of LOJAS.
CREATE OR REPLACE VIEW LOJA AS SELECT CODIGO, UF FROM LOJAS;

-- COMPONENTES: the ECF registered for a PDV (vendor ECFComponente.editarCorrespondente; MovimentacoesMdb on a day
-- that has no Redução Z yet). SERIE is the ECF's serial (número de fabricação).
ALTER TABLE COMPONENTES ADD COLUMN IF NOT EXISTS MFADICIONAL char(1);
ALTER TABLE COMPONENTES ADD COLUMN IF NOT EXISTS MODELO varchar(20);
ALTER TABLE COMPONENTES ADD COLUMN IF NOT EXISTS MARCA varchar(20);
ALTER TABLE COMPONENTES ADD COLUMN IF NOT EXISTS TIPOECF varchar(7);
ALTER TABLE COMPONENTES ADD COLUMN IF NOT EXISTS NROORDEMUSUARIO integer;
ALTER TABLE COMPONENTES ADD COLUMN IF NOT EXISTS VERSAOSB varchar(10);
ALTER TABLE COMPONENTES ADD COLUMN IF NOT EXISTS DATAHORAGRAVSB timestamp;
ALTER TABLE COMPONENTES ADD COLUMN IF NOT EXISTS VERSAOPDV varchar(10);
ALTER TABLE COMPONENTES ADD COLUMN IF NOT EXISTS MD5EXE varchar(32);
