package io.aida.plato.components.auth;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.SDKGlobalConfiguration;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Where the app's AWS clients (Cognito Identity and S3) send their requests. By default these are
 * Amazon's endpoints of the client's region. The setting plato.aws_url (a system property, like
 * plato.base_url) points every region's Cognito Identity and S3 at {url}/cognito-identity and
 * {url}/s3 over plain HTTP instead, through the SDK's own regions override file.
 */
public final class AwsEndpoints {
    private static final String[] SERVICES = {"cognito-identity", "s3"};

    private AwsEndpoints() {
    }

    /** The configuration for a new AWS client: the SDK's default, unless the setting points the clients elsewhere. */
    public static ClientConfiguration configuration(Context context) {
        ClientConfiguration configuration = new ClientConfiguration();
        String url = System.getProperty("plato.aws_url");
        if (url == null) {
            return configuration;
        }
        // The SDK takes a region's endpoints as host[:port][/path], and the protocol from the client configuration
        String host = url.replaceFirst("^[a-z]+://", "").replaceAll("/+$", "");
        StringBuilder xml = new StringBuilder("<XmlFile><Regions>");
        for (Regions region : Regions.values()) {
            xml.append("<Region><Name>").append(region.getName()).append("</Name><Domain>amazonaws.com</Domain>");
            for (String service : SERVICES) {
                xml.append("<Endpoint><ServiceName>").append(service).append("</ServiceName><Http>true</Http><Https>true</Https><Hostname>")
                        .append(host).append('/').append(service).append("</Hostname></Endpoint>");
            }
            xml.append("</Region>");
        }
        xml.append("</Regions></XmlFile>");
        File file = new File(context.getCacheDir(), "aws-regions.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Unable to write " + file, e);
        }
        System.setProperty(SDKGlobalConfiguration.REGIONS_FILE_OVERRIDE_SYSTEM_PROPERTY, file.getPath());
        RegionUtils.init();
        configuration.setProtocol(url.startsWith("https:") ? Protocol.HTTPS : Protocol.HTTP);
        return configuration;
    }
}
