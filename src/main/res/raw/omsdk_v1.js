// Stand-in for the Open Measurement SDK service script bundled with the app (the vendor script is not served); the app fetches the current one from its configured URL first.
