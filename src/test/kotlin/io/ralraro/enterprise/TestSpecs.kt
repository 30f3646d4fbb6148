/*
 * Shared fixtures for the tests: a small OpenAPI spec with a folder of request and response
 * examples next to it. Helpers pick a free port, check whether anything listens on a port, poll
 * until a condition holds and send one HTTP request.
 */
package io.ralraro.enterprise

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Writes api.yaml with two operations and one example each into dir. */
fun writeSpec(dir: File, createStatus: Int = 201): File {
    File(dir, "api_examples").mkdirs()
    // createStatus lets a test write a create example whose status differs from what a running
    // mock returns; ContractTestCommandTest passes 200 so that its run fails.
    File(dir, "api_examples/create.json").writeText(
        """{"http-request": {"method": "POST", "path": "/orders", "body": {"qty": 2}},
            "http-response": {"status": $createStatus, "body": {"id": 10}}}"""
    )
    File(dir, "api_examples/get.json").writeText(
        """{"http-request": {"method": "GET", "path": "/orders/10"},
            "http-response": {"status": 200, "body": {"id": 10, "item": "book"}}}"""
    )
    return File(dir, "api.yaml").apply {
        writeText("openapi: 3.0.0\npaths:\n  /orders:\n    post: {}\n  /orders/{id}:\n    get: {}\n")
    }
}

/**
 * Binding port 0 makes the OS choose an unused port, and the socket is closed at once, so another
 * process could take the port before the test binds it.
 */
fun freePort() = ServerSocket(0).use { it.localPort }

/**
 * True when a TCP connect succeeds; a refused connection throws, and runCatching turns that into
 * false.
 */
fun listening(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess

/** Waits up to ten seconds for the condition. */
fun await(condition: () -> Boolean) {
    // Polls every 50 ms; once ten seconds pass, check throws IllegalStateException, so a condition
    // that never holds fails the test instead of hanging.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(50)
    }
}

/**
 * An empty body is sent as no body at all, which suits GET; any other text is sent as the body as
 * it is.
 */
fun send(port: Int, method: String, path: String, body: String = ""): HttpResponse<String> =
    HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI("http://127.0.0.1:$port$path"))
            .method(method, if (body.isEmpty()) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(body)).build(),
        HttpResponse.BodyHandlers.ofString()
    )
