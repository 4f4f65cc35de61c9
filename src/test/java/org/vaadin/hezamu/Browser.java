package org.vaadin.hezamu;

import com.vaadin.terminal.gwt.server.ApplicationServlet;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * A class rule that serves the module's web app, its own web.xml, under Jetty
 * on localhost and drives Debian's headless Chromium against it.
 */
public class Browser extends ExternalResource {

    public WebDriver driver;
    public WebDriverWait wait;
    private final Server server = new Server(new InetSocketAddress("localhost", 0));
    private final String widgetset;
    private final Class<?>[] extraApps;

    /**
     * @param extraApps
     *            more applications of the widgetset, each served at
     *            /SimpleName/ beside the module's own at /
     */
    public Browser(String widgetset, Class<?>... extraApps) {
        this.widgetset = widgetset;
        this.extraApps = extraApps;
    }

    @Override
    protected void before() throws Exception {
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        for (Class<?> app : extraApps) {
            ServletHolder servlet = webapp.addServlet(ApplicationServlet.class,
                    "/" + app.getSimpleName() + "/*");
            servlet.setInitParameter("application", app.getName());
            servlet.setInitParameter("widgetset", widgetset);
        }
        server.setHandler(webapp);
        server.start();

        System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu",
                "--disable-dev-shm-usage", "--disable-background-networking",
                "--disable-component-update", "--disable-sync", "--window-size=1024,768");
        driver = new ChromeDriver(options);
        wait = new WebDriverWait(driver, Duration.ofSeconds(30));
    }

    /** Opens a new instance of the app at path and returns its widget */
    public WebElement open(String path, String widgetClass) {
        driver.get(server.getURI() + path + "?restartApplication");
        return wait.until(ExpectedConditions.visibilityOfElementLocated(By.className(widgetClass)));
    }

    /** Waits for a notification whose text holds the given text */
    public WebElement notification(String text) {
        return wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath(
                "//div[contains(@class,'v-Notification')][contains(.,'" + text + "')]")));
    }

    @Override
    protected void after() {
        driver.quit();
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
