package unnamed;

/** A payment card the user saved: its masked number, brand and whether it is the default one. */
public class PaymentCard {

    private final String cardNumber;
    private final String brand;
    private final boolean isDefault;

    public PaymentCard(String cardNumber, String brand, boolean isDefault) {
        this.cardNumber = cardNumber;
        this.brand = brand;
        this.isDefault = isDefault;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBrand() {
        return brand;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
