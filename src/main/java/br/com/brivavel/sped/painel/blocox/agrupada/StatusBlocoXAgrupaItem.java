package br.com.brivavel.sped.painel.blocox.agrupada;

/**
 * One group of StatusBlocoXAgrupa: the store code ("000000") or the day ("dd/MM/yyyy") and its
 * row count.
 */
public class StatusBlocoXAgrupaItem {

    private String name;
    private int quantidade;

    /**
     * Name and count are set only here and never changed afterwards.
     */
    public StatusBlocoXAgrupaItem(String name, int quantidade) {
        this.name = name;
        this.quantidade = quantidade;
    }

    public String getName() {
        return name;
    }

    public int getQuantidade() {
        return quantidade;
    }
}
