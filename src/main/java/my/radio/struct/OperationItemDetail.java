package my.radio.struct;

/**
 * One row of the operations list: its label and the file name of its icon under assets/icon/.
 */
public class OperationItemDetail {

    private String name;
    private String logo;

    public OperationItemDetail() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
