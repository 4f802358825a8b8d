/*
 * Translates a batch of texts through the DeepL HTTP API, sending plain texts and HTML-flagged
 * texts as two separate form posts and merging the answers back into input order. translate splits
 * the batch. deeplTranslate builds and posts each request and maps HTTP errors onto DeepLException
 * codes. getHost picks the endpoint from the key, and extractTranslations pulls the texts out of
 * the JSON reply.
 */
package de.braretix.onx.translation.business.impl;

import de.braretix.onx.translation.business.DeepLConnector;
import de.braretix.onx.translation.model.Translation;
import de.braretix.onx.translation.model.TranslationException;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Service
@ParametersAreNonnullByDefault
public class DeepLConnectorImpl implements DeepLConnector
{
  @Autowired
  @Qualifier("defaultRestTemplate")
  private RestTemplate _restTemplate;

  /**
   * Endpoint prefixes for free and paid keys; getHost appends the key straight onto one of them
   * with no separator.
   */
  @Value("${just.deepl.api-uri.free}")
  private String _deeplUrlFree;

  @Value("${just.deepl.api-uri.pro}")
  private String _deeplUrlPro;

  @Override
  @Nonnull
  public List<String> translate(List<Translation> texts, TranslationLanguage targetLanguage, String deeplKey)
  {
    // Plain and HTML texts go out in separate requests because each kind gets different options;
    // each result list holds answers in the order its texts were sent.
    List<String> translatedTexts = deeplTranslate(texts.stream().filter((it) -> !it.isHTML()), targetLanguage, deeplKey, false);
    List<String> translatedHTML = deeplTranslate(texts.stream().filter(Translation::isHTML), targetLanguage, deeplKey, true);
    // Rebuilds input order by taking the head of the matching list for each item: for [plain A,
    // html B, plain C] the requests send [A, C] and [B], and the merge gives A', B', C'. This
    // relies on the sequential stream and on one translation per text coming back in order; a
    // short reply makes remove(0) throw.
    return texts.stream().map(it -> {
      if (it.isHTML())
      {
        return translatedHTML.remove(0);
      }
      else
      {
        return translatedTexts.remove(0);
      }
    }).collect(Collectors.toList());
  }

  private List<String> deeplTranslate(Stream<Translation> texts, TranslationLanguage targetLanguage, String deeplKey, boolean isHTML)
  {
    final HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    final MultiValueMap<String, String> body = new LinkedMultiValueMap<>();

    // Each text becomes its own "text" form entry, in stream order.
    texts.forEach(it -> body.add("text", it.getText()));
    // With no texts of this kind, an empty list is returned without any HTTP call; translate never
    // takes from that list because no item of that kind exists.
    if (!body.containsKey("text"))
    {
      return List.of();
    }

    body.add("target_lang", String.valueOf(targetLanguage));
    body.add("preserve_formatting", "1");
    body.add("auth_key", deeplKey);
    if (isHTML)
    {
      body.add("tag_handling", "xml");
    }
    else
    {
      body.add("split_sentences", "0");
    }

    // The catches below handle the HttpServerErrorException and HttpClientErrorException that
    // RestTemplate raises for error statuses; any other exception propagates unchanged.
    try {
      ResponseEntity<Map> translations = _restTemplate.postForEntity(URI.create(getHost(deeplKey)), new HttpEntity<>(body, headers), Map.class);
      return extractTranslations(translations);
    } catch (HttpServerErrorException ex) {
      if (ex.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
        throw new DeepLException(DeepLException.ErrorCode.DEEPL_UNAVAILABLE);
      } else {
        throw new DeepLException(DeepLException.ErrorCode.DEEPL_INTERNAL_ERROR);
      }
    } catch (HttpClientErrorException ex) {
      // Each listed client status maps to its own error code; any status not listed here, such as
      // 401, ends as UNKNOWN_ERROR.
      if(ex.getStatusCode().value() == 456) {
        throw new DeepLException(DeepLException.ErrorCode.QUOTA_EXCEEDED);
      } else if (ex.getStatusCode().equals(HttpStatus.NOT_FOUND) || ex.getStatusCode().equals(HttpStatus.BAD_REQUEST)) {
        throw new DeepLException(DeepLException.ErrorCode.CLIENT_ERROR);
      } else if (ex.getStatusCode().equals(HttpStatus.FORBIDDEN)) {
        throw new DeepLException(DeepLException.ErrorCode.AUTHORIZATION_FAILED);
      } else if (ex.getStatusCode().equals(HttpStatus.PAYLOAD_TOO_LARGE)) {
        throw new DeepLException(DeepLException.ErrorCode.PAYLOAD_TOO_LARGE);
      } else if (ex.getStatusCode().equals(HttpStatus.TOO_MANY_REQUESTS)) {
        throw new DeepLException(DeepLException.ErrorCode.TOO_MANY_REQUESTS);
      } else {
        throw new DeepLException(DeepLException.ErrorCode.UNKNOWN_ERROR);
      }
    }
  }

  private String getHost(String deeplKey) {
    // DeepL free-plan keys end in ":fx" and must use the free endpoint. The key is appended to the
    // configured URI, as WorkstreamController does.
    if (deeplKey.endsWith(":fx")) {
      return _deeplUrlFree + deeplKey;
    } else {
      return _deeplUrlPro + deeplKey;
    }
  }

  /**
   * A status other than 200 or an empty body throws TranslationException, and a null body fails in
   * requireNonNull. Every entry under "translations" must carry a "text" value, or the whole call
   * throws.
   */
  private List<String> extractTranslations(ResponseEntity<Map> deeplResponse) {
    Map<String, List<Map<String, String>>> body = deeplResponse.getBody();
    if (deeplResponse.getStatusCode() != HttpStatus.OK || Objects.requireNonNull(body).isEmpty()) {
      throw new TranslationException();
    }

    return body.get("translations").stream().map((translation) -> {
      if (translation.containsKey("text")) {
        return translation.get("text");
      } else {
        throw new TranslationException();
      }
    }).collect(Collectors.toList());
  }
}
