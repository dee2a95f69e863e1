/* Stand-in for Vault (net.milkbowl.vault.economy.EconomyResponse): only what SKCustomWeapons calls. */
package net.milkbowl.vault.economy;

public class EconomyResponse {

    public enum ResponseType { SUCCESS, FAILURE }

    public final ResponseType type;
    public final String errorMessage;

    /**
     * Amount and balance are ignored here; Vault's response keeps both as public fields.
     */
    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
