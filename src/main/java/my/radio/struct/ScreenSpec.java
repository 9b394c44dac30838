/*
 * Holds one nullable Integer screen identifier, set through the constructor and changeable later
 * through its setter.
 */
package my.radio.struct;

public class ScreenSpec {
    
    private Integer screen;
    
    public ScreenSpec(Integer screen) {
        setScreen(screen);
    }
    
    public Integer getScreen() {
        return screen;
    }
    
    public void setScreen(Integer screen) {
        this.screen = screen;
    }
}
